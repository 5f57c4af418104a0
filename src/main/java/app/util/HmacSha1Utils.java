/*
 * Computes the raw HMAC-SHA1 bytes of a string under one fixed key, with both the key and the data
 * encoded as UTF-8; callers Base64-encode the result to sign a request.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: the server checks str_server = Base64(HMAC-SHA1(int_client)) with the same
 * key.
 */
public class HmacSha1Utils {
    private static final String KEY = "renvirel-client-key";

    public static byte[] hmacSha1(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // A missing HmacSHA1 algorithm or a rejected key surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
