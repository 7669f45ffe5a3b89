/*
 * Produces lowercase hexadecimal MD5 digests of a file's contents or of a string's bytes, each 32
 * characters long, and returns null if the MD5 algorithm is unavailable. The string variant is an
 * instance method reached through an eagerly created singleton.
 */
package com.dorrezo.reader.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static Md5Utils instance = new Md5Utils();
    private Md5Utils() {
    }

    /**
     * Masking with 0xFF turns a negative byte such as -1 into 255, so it indexes the table as
     * "ff"; the high nibble is written first.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        char[] hexChars = new char[bytes.length * 2];
        int v;
        int j=0;
        for (byte aByte : bytes) {
            v = aByte & 0xFF;
            hexChars[j++] = hexArray[v >>> 4];
            hexChars[j++] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    public static String md5File(String inputPath) throws IOException {
        MessageDigest digest = null;
        FileInputStream in = null;
        DigestInputStream digestInputStream = null;

        try {
            digest = MessageDigest.getInstance("MD5");

            in = new FileInputStream(inputPath);
            digestInputStream = new DigestInputStream(in, digest);
            // Reading through the DigestInputStream feeds every byte into the digest until end of
            // file; the buffer's contents themselves are never used.
            byte[] buffer = new byte[256 * 1024];
            while (digestInputStream.read(buffer) > 0) ;

            digest = digestInputStream.getMessageDigest();
            // digest() finalizes the hash; MD5 gives 16 bytes, hence 32 hex characters.
            byte[] md5 = digest.digest();
            return bytesToHex(md5);

        } catch (NoSuchAlgorithmException ignore) {

        } finally {
            // Each close is guarded on its own, so a failure there or a stream that was never
            // opened is ignored.
            try {
                digestInputStream.close();
            } catch (Exception ignore) {
            }
            try {
                in.close();
            } catch (Exception ignore) {
            }
        }

        return null;
    }


    /**
     * instance is already created when the class loads, so this normally returns it without
     * locking.
     */
    public static Md5Utils getInstance() {
        if (instance == null) {
            synchronized (Md5Utils.class) {
                if (instance == null) {
                    instance = new Md5Utils();
                }
            }
        }
        return instance;
    }


    public String md5String(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            digest.update(s.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder md5 = new StringBuilder(32);
            for (int i = 0; i < len; i++) {
                md5.append(Character.forDigit((a[i] & 0xf0) >> 4, 16))
                        .append(Character.forDigit(a[i] & 0x0f, 16));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
}
