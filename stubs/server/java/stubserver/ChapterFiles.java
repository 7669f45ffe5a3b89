package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The files the stand-in server hands out: chapter files in the format that the app's
 * ChapterCache reads (with a usable key, .zl: AES/CBC/PKCS5 with the IV derived from the book id,
 * gzip, then the bytes rotated by a book-id offset; else plain .kz text), the zips they travel in,
 * covers and audio.
 */
final class ChapterFiles {
    /** The AES key bytes that ChapterCache.decryptChapter passes to AesUtils: keep both equal. */
    static final byte[] KEY = "CONTENT_AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

    private ChapterFiles() {
    }

    /** AES takes only 16, 24 or 32 key bytes; with any other key the text is stored uncrypted. */
    static boolean keyUsable() {
        return KEY.length == 16 || KEY.length == 24 || KEY.length == 32;
    }

    /** Encrypted chapters are .zl files; without a usable key they are plain .kz text, which ChapterCache reads as it is. */
    static String textExtension() {
        return keyUsable() ? ".zl" : ".kz";
    }

    static byte[] encode(String bookId, String text) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        if (!keyUsable()) return b;
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv(bookId)));
        b = c.doFinal(b);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(b);
        }
        b = gz.toByteArray();
        int id = Integer.parseInt(bookId), n = b.length;
        int k = id > n ? id % n : n % id;
        byte[] r = new byte[n];
        System.arraycopy(b, k, r, 0, n - k);
        System.arraycopy(b, 0, r, n - k, k);
        return r;
    }

    /** md5(hex(bookId)).substring(8, 24), as ChapterCache.deriveKey makes it. */
    static byte[] iv(String bookId) throws Exception {
        return md5(Integer.toHexString(Integer.parseInt(bookId)).getBytes(StandardCharsets.UTF_8))
                .substring(8, 24).getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A plain cover: a coloured card with a band, the colour taken from the book id. */
    static byte[] cover(String bookId) throws IOException {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((bookId.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, 90, 120);
        g.setColor(Color.WHITE);
        g.fillRect(10, 40, 70, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A WAV tone (8 kHz, 8 bit, mono) of the given length, the pitch taken from the chapter. */
    static byte[] wav(int seconds, int chapter) {
        int n = 8000 * Math.max(1, seconds);
        byte[] w = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(w).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            w[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * (330 + 110 * chapter) * i / 8000.0));
        }
        return w;
    }
}
