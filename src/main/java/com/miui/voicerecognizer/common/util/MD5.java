/*
 * Hashes the text's UTF-8 bytes with the platform MD5 digest and writes each of the 16 result
 * bytes as two hex digits, giving 32 characters; null text throws.
 */
package com.miui.voicerecognizer.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests. */
public class MD5
{
    /** The MD5 of the UTF-8 text as 32 lowercase hex digits. */
    public static String MD5_32(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            {
                // Formats the byte as unsigned with a leading zero, e.g. -1 gives "ff" and 10
                // gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
