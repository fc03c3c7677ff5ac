/*
 * Checked exception that keeps a message together with the underlying cause of a failed load.
 */
package com.meldaro.kids.journal.parser;

public class LoadException extends Exception {

    public LoadException(String message, Exception e) {
        super(message, e);
    }
}
