/*
 * Builds an RSA public key from a Base64 X.509 string, then decrypts the input in modulus-sized
 * chunks and joins the plaintexts in order. Any failure, such as a bad key string or a chunk whose
 * padding does not check, comes out as one IOException wrapping the cause.
 */
package com.dorrezo.reader.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Decryption of the encrypted server answers: RSA (PKCS#1 padding) with the app's public key
 * (Base64 X.509), block by block.
 */
public class CryptoUtils {
    public static byte[] decrypt(byte[] data, String publicKey) throws IOException {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Ciphertext block size is the modulus length rounded up to whole bytes, e.g. a
            // 2048-bit modulus gives (2048+7)/8 = 256.
            int block = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                // doFinal resets the cipher, so the one instance serves every chunk; Math.min
                // trims the last chunk, and empty data yields an empty array.
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IOException("decrypt failed", e);
        }
    }
}
