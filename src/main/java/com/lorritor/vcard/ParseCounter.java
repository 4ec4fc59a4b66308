package com.lorritor.vcard;

/**
 * Counter value owned by a parser
 */
class ParseCounter {
    final VxxParser parser;
    /**
     * Boxed, but starts at 0, so never null after construction.
     */
    public Integer value;

    public ParseCounter(VxxParser parser) {
        this.parser = parser;
        value = 0;
    }
}
