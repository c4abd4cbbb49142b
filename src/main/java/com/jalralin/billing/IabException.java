/*
 * Checked exception for billing failures, with or without a message.
 */
package com.jalralin.billing;

public class IabException extends Exception {
    public IabException() { super(); }
    public IabException(String message) {
        super(message);
    }

}
