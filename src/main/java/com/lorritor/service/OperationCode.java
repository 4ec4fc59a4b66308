/*
 * Integer result codes for operations, with distinct values from 0 to 3.
 */
package com.lorritor.service;

public class OperationCode {
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_PBAP_C1 = 2;
	public static final int RESULT_WAIT = 3;
}
