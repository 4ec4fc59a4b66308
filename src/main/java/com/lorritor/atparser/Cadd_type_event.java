/*
 * Parser that returns "0" for every input, ignoring its value.
 */
package com.lorritor.atparser;

class Cadd_type_event extends BaseParser {

    public Cadd_type_event() {
    }

    @Override
    public String parse(String input) {
        String result;

        result = "0";

        return result;
    }

}
