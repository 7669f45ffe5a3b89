/*
 * Builds zip archives in memory and checks how they are unpacked. The first test runs ZipExtractor
 * on a downloaded response body and waits on a queue for its callback. The archive must land under
 * the user's book folder, a second pack must merge into the first, and no temporary files may
 * remain. The second test calls ZipUtils.unzip directly on an archive with a path-escaping entry,
 * a truncated one, an HTML page, a missing file and null, each of which must fail. A good archive
 * must unpack into destination folders that do not exist yet.
 */
package com.dorrezo.reader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrezo.reader.ui.catalog.ZipExtractor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;

/** A chapter pack as the catalog downloads it: unzipped into the user's book folder. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes name and text pairs; a null text writes an entry with no data, used for the directory
     * entry "info/".
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                if (namesAndTexts[i + 1] != null) out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theCatalogUnpacksAChapterPackIntoTheBookFolder() throws Exception {
        // The callback runs off the test thread, so its results are collected in a blocking queue
        // and read with a 20-second timeout.
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        // Each callback becomes "id ok status", so a successful extraction of b77 reads "b77 true
        // 0".
        ZipExtractor extractor = new ZipExtractor((id, ok, status) -> results.add(id + " " + ok + " " + status));
        MediaType zipType = MediaType.parse("application/zip");
        extractor.extract("b77", Response.success(ResponseBody.create(zipType,
                zip("1.txt", "第一章 风起", "info/", null, "info/catalog.json", "[1]"))));
        assertEquals("b77 true 0", results.poll(20, TimeUnit.SECONDS));
        // Extracted books live in StoragePaths.rootDir followed by the user id, one folder per
        // book id.
        File book = new File(StoragePaths.rootDir + UserSessionUtils.getUserId(), "b77");
        assertEquals("第一章 风起", read(new File(book, "1.txt")));
        assertEquals("[1]", read(new File(book, "info/catalog.json")));

        // the next pack adds and replaces chapters, keeps the rest; no work folder or archive stays behind
        extractor.extract("b77", Response.success(ResponseBody.create(zipType, zip("2.txt", "第二章", "info/catalog.json", "[1,2]"))));
        assertEquals("b77 true 0", results.poll(20, TimeUnit.SECONDS));
        String[] left = book.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"1.txt", "2.txt", "info"}, left);
        assertEquals("[1,2]", read(new File(book, "info/catalog.json")));
        // The temp folder may be absent (list returns null) or empty; either counts as nothing
        // left behind.
        String[] temp = new File(StoragePaths.tempDir).list();
        assertEquals(0, temp == null ? 0 : temp.length);
        // Stops the extractor's worker so it does not outlive the test.
        extractor.shutdownExecutor();
    }

    @Test
    public void aBrokenOrHostilePackIsRefused() throws Exception {
        File dest = tmp.newFolder("book");
        File slip = tmp.newFile("slip.zip");
        // An entry named "../evil.txt" would resolve outside the destination, so the whole unzip
        // fails and nothing is written beside it.
        Files.write(slip.toPath(), zip("ok.txt", "a", "../evil.txt", "b"));
        assertFalse(ZipUtils.unzip(slip, dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

        File cut = tmp.newFile("cut.zip");
        byte[] whole = zip("1.txt", "第一章 风起，夜色渐深，城外的官道上只剩下一辆马车缓缓而行。");
        // Keeping only the first 40 bytes cuts the archive off inside its entry.
        Files.write(cut.toPath(), Arrays.copyOf(whole, 40));
        assertFalse(ZipUtils.unzip(cut, dest.getPath()));

        File page = tmp.newFile("error.html"); // a server error page instead of a pack
        Files.write(page.toPath(), "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8));
        assertFalse(ZipUtils.unzip(page, dest.getPath()));

        // A missing file and a null file both return false instead of throwing.
        assertFalse(ZipUtils.unzip(new File(tmp.getRoot(), "missing.zip"), dest.getPath()));
        assertFalse(ZipUtils.unzip(null, dest.getPath()));

        File good = tmp.newFile("good.zip");
        Files.write(good.toPath(), zip("a/b/3.txt", "第三章"));
        // The destination "new/dir" and the entry's own folders a/b are created as needed.
        assertTrue(ZipUtils.unzip(good, new File(dest, "new/dir").getPath()));
        assertEquals("第三章", read(new File(dest, "new/dir/a/b/3.txt")));
    }
}
