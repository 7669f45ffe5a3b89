package com.dorrezo.reader.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ByteUtils {

    /**
     * Unpacks gzip data (a chapter file's body is gzip-compressed before it is stored). Data without
     * the gzip header, or cut short, comes back as it was.
     */
    public static byte[] decompress(byte[] data) {
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
            try {
                FileUtils.copy(in, out);
            } finally {
                in.close();
            }
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }
}
