package com.lorritor.atparser;

import java.util.ArrayList;

/**
 * An interface to response filter
 */
public interface ResponseFilter {
    /**
     * Extract items from string buffer
     *
     * @param strvalue StringBuffer String buffer from which items must be extracted
     * @param items ArrayList<object> Items extracted from string buffer
     * @return boolean Extraction status; true for success or false for failure
     */
    public boolean extract(StringBuffer strvalue, ArrayList items);

    /**
     * Clear string buffer content
     *
     * @param strvalue StringBuffer String buffer to clear
     */
    public void clear(StringBuffer strvalue);
}
