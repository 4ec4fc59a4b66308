/*
 * Holds one VxxParser's mutable scan state; the constructor and reset both set lastToken to -1,
 * position to 0 and markIndex to -1.
 */
package com.lorritor.vcard;

/**
 * Parser state values, reset on creation
 */
public class ParserState {
    final VxxParser parser;
    public int lastToken;
    public int position;
    public int markIndex;

    public ParserState(VxxParser parser) {
        this.parser = parser;
        reset();
    }

    public void reset() {
        lastToken = -1;
        position = 0;
        markIndex = -1;
    }
}
