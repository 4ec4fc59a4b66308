/*
 * Callback run when an account spinner's popup opens. DataTypeAdapter registers a
 * DataTypePopupShowListener as this callback on each AccountDataAdapter.
 */
package com.lorritor.ui;

interface OnPopupShowListener{
	void onPopupShow();
}
