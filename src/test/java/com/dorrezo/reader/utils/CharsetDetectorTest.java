/*
 * Writes the same Chinese chapter text in GBK and in UTF-8, checks that the charset
 * CharsetDetector reports decodes it back unchanged, and checks that a missing file yields UTF-8.
 */
package com.dorrezo.reader.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharsetDetectorTest {
    private static final String TEXT = "第一章 风起\n\n夜色渐深，城外的官道上只剩下一辆马车缓缓而行。赶车的老人抬头望了望天，"
            + "低声说道：“今晚怕是要下雨了，我们得在前面的客栈歇一歇。”车里的少年掀开帘子，看着远处的灯火，没有说话。\n";

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes 20 copies of TEXT in the given charset, decodes the whole file with the charset the
     * detector picks, and returns the first TEXT.length() characters, which match TEXT only if the
     * pick was right.
     */
    private String detect(String charset) throws Exception {
        File f = dir.newFile(charset + ".txt");
        StringBuilder book = new StringBuilder();
        for (int i = 0; i < 20; i++) book.append(TEXT);
        Files.write(f.toPath(), book.toString().getBytes(charset));
        Charset found = CharsetDetector.detectCharset(f.getPath());
        return new String(Files.readAllBytes(f.toPath()), found).substring(0, TEXT.length());
    }

    @Test
    public void tellsGbkFromUtf8() throws Exception {
        assertEquals(TEXT, detect("GBK"));
        assertEquals(TEXT, detect("UTF-8"));
    }

    @Test
    public void aMissingFileFallsBackToUtf8() {
        // Detecting on a path that does not exist returns UTF-8 instead of throwing.
        assertEquals(Charset.forName("UTF-8"), CharsetDetector.detectCharset(new File(dir.getRoot(), "none.txt").getPath()));
    }
}
