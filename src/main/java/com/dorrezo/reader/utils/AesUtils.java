/*
 * Decrypts a byte array with AES in CBC mode and PKCS5 padding, building the key and
 * initialization-vector specs from the two byte-array arguments.
 */
package com.dorrezo.reader.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils
{
    public static byte[] decryptAes(byte[] bookBytes, byte[] keyBytes, byte[] iv)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(iv, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(bookBytes);

        }
        catch(Exception e)
        {
            // Bad key or IV lengths and padding errors all surface as an unchecked exception, and
            // nothing is returned.
            throw new RuntimeException(e);
        }
    }
}
