/*
 * Checked exception, so callers must catch or declare it.
 */
package com.tencent.mars.xlog;

public class LoadSoException extends Exception {
    /**
     * Leaves the detail message null.
     */
    public LoadSoException(){

    }

    public LoadSoException (String message) {
        // Stores the message for getMessage().
        super(message);
    }
}
