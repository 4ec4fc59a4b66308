package com.lorritor;

/**
 * The Class SyncFailureException.
 */
class SyncFailureException extends ATException {

    /**
     * Instantiates a new sync failed exception.
     */
    public SyncFailureException() {
        // Extends ATException, so ATException catch and throws clauses also cover it.
        super();
    }
}
