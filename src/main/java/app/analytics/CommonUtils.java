/*
 * Static helpers for the analytics logger: an MD5 hex digest, a recursive byte count of a
 * directory tree, and a timestamp string for log lines. Each method stands alone and keeps no
 * state.
 */
package app.analytics;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils
{
    public static String md5(String s)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            digest.update(s.getBytes());
            byte[] bytes = digest.digest();
            final int size = bytes.length;
            final StringBuilder h = new StringBuilder(size << 1);
            for (int i = 0; i < size; i++)
            {
                // Each byte becomes two lowercase hex digits, 32 characters for MD5. Masking
                // before the shift removes sign extension: byte 0xA7 (int -89) gives 0xA0 >> 4 =
                // 10, so 'a', then '7'.
                h.append(Character.forDigit((bytes[i] & 0xF0) >> 4, 16));
                h.append(Character.forDigit(bytes[i] & 0x0F, 16));
            }
            return h.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, so callers get null.
        return null;
    }

    public static long directorySize(final File dir)
    {
        long length = 0;
        // A plain file or a missing path yields 0, and so does a directory whose listing returns
        // null.
        if (dir.isDirectory()) {
            File[] totalFiles = dir.listFiles();
            if (totalFiles == null) {
                return length;
            }
            for (int i = 0; i < totalFiles.length; i++) {
                if (totalFiles[i].isDirectory()) {
                    length += directorySize(totalFiles[i]);
                } else {
                    length += totalFiles[i].length();
                }
            }
        }
        return length;
    }

    public static String currentTimestamp()
    {
        Date mDate = new Date();
        // Numeric zone offset in the default time zone. A new formatter is made per call, so
        // SimpleDateFormat's mutable state is never shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        final String datetime = format.format(mDate);
        return datetime;
    }
}
