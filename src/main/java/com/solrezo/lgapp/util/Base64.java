/*
 * Decodes Base64 text with Android's decoder in its default mode, and turns the platform's
 * IllegalArgumentException into the checked Base64DecoderException, so callers must handle bad
 * input.
 */
package com.solrezo.lgapp.util;

/**
 * Base64 decoding for the store's keys and signatures.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
