package com.lorritor.atparser;

import java.util.ArrayList;

/**
 * Parser base class
 *
 * Result list is kept in results field
 */
public abstract class ParserBase{

    /**
     * Filled by parse. ParserLoader clears it before each call and copies it out afterwards.
     */
    ArrayList results;

    public  ParserBase(){
        results = new ArrayList();
    }

    /**
     * Parse item list
     *
     * All items are processed and parsing results are put into results
     *
     * @param items ArrayList<Object> List of items to process
     * @return boolean Processing status; true for success / false for failure
     */
    public abstract boolean parse(ArrayList<String> items);
}
