package com.solrezo.lgapp.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signature verification helpers.
 */
public final class SignatureVerifier {

    /**
     * Verifies that the data was signed with the given signature.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed string
     * @param signature the base64-encoded signature for the data
     * @return true if all inputs are non-empty and the signature matches
     */
    public static boolean  verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty is true for null too, so any missing input fails before the key is
        // decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }

        // A malformed key throws IllegalArgumentException here instead of returning false.
        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     */
    private static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) {
            // Missing RSA support cannot be recovered from by the caller, so it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e) {
            // Bad key bytes and bad Base64 are both treated as caller input errors.
            throw new IllegalArgumentException(e);
        }
        catch (Base64DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the given signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key to verify with
     * @param signedData signed data
     * @param signature base64-encoded signature
     * @return true if the data and signature match
     */
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature){
        boolean result;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // Uses the platform default charset, so the bytes must match those that were signed.
            sig.update(signedData.getBytes());
            result = sig.verify(Base64.decode(signature));
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | Base64DecoderException e) {
            // Any failure while verifying, including undecodable signature Base64, counts as a
            // mismatch and does not throw.
            return false;
        }
        if (!result) {
            return false;
        } else {
            return true;
        }
    }

}
