package com.solrezo.lgapp.util;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64DecoderException extends Exception {
    /**
     * Checked, so a bad key or signature must be handled. It keeps only the message, not the
     * cause.
     */
    public Base64DecoderException(String message) {
        super(message);
    }
}
