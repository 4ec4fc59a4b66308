package com.lorritor.ui;

/**
 * State of the maker and model choice kept by the selection screens; they declare a field of it
 * and leave it unset.
 */
public class ModelState {
}
