package com.dorrezo.reader.ui.readV2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.view.ReaderView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** Issue 12: a chapter laid out into pages and the page-turn rules, as ReadActivity drives PageRenderer. */
@RunWith(RobolectricTestRunner.class)
public class PageRendererTest {
    private static final int W = 480, H = 800;

    /** Writes a plain-text chapter where ChapterCache finds it and returns the text as it should be shown. */
    private static String writeChapter(String bookId, int n, int paragraphs) throws Exception {
        StringBuilder file = new StringBuilder(), shown = new StringBuilder();
        for (int i = 0; i < paragraphs; i++) {
            String p = "第" + n + "章第" + i + "段" + "文字".repeat(i % 7);
            file.append(i % 5 == 0 ? "\u3000 " + p + "  \n\n" : p + "\n");
            shown.append("\u3000\u3000").append(p);
        }
        File f = new File(ChapterCache.getInstance().getChapterKzPath(bookId, String.valueOf(n)));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
        return shown.toString();
    }

    @Test
    public void chapterIsPaginatedAndPagesTurnAcrossChapters() throws Exception {
        String text1 = writeChapter("1001", 1, 70);
        writeChapter("1001", 2, 30);
        Book book = Book.create("1001", "书", "作者", "", "", "", "txt", 0L, 1L, 0L, 0L, 0L, 0L, 2L, 0L, 0L, 0L,
                "", "", 0L, "", "", "", 0L, 0L, "", 0L, 0L, 0L);
        PageRenderer r = new ReaderView(RuntimeEnvironment.getApplication()).getPageLoader(false);
        r.setBook(book);
        r.setScreenSize(W, H);
        r.openBook(ReadLog.create("1001", 0L, 1L, 1L, 1L, 1L, "0.0%", 0L, "UTF-8", 0L, "0.0%", ""));

        // Layout: drawn page by page, chapter 1 shows every character once, in order, inside the
        // band between the top and bottom status rows; the page offsets chain without gaps.
        List<PageItem> pages1 = r.pages;
        assertTrue(pages1.size() >= 3);
        StringBuilder drawn = new StringBuilder();
        int end = 0;
        for (PageItem page : pages1) {
            assertEquals(end + 1, page.startOffset);
            end = page.endOffset;
            r.currentPage = page;
            Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
            r.drawPageContent(canvas);
            ShadowCanvas sc = shadowOf(canvas);
            for (int i = 0; i < sc.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent e = sc.getDrawnTextEvent(i);
                if (e.paint != r.chapterPaint) continue;
                drawn.append(e.text);
                assertTrue("line above the header", e.y + e.paint.ascent() >= r.topMargin + r.statusTextSize);
                assertTrue("line below the page end: " + e.y, e.y + e.paint.descent() <= H - r.bottomMargin - r.statusTextSize);
            }
        }
        assertEquals(text1, drawn.toString());
        assertEquals(text1.length(), end);

        // Turns: next walks chapter 1 page by page, then lands on chapter 2's first page; previous
        // comes back to chapter 1's last page.
        r.currentPage = pages1.get(0);
        for (int i = 1; i < pages1.size(); i++) {
            assertTrue(r.turnToNextPage());
            assertSame(pages1.get(i), r.currentPage);
        }
        assertTrue(r.turnToNextPage());
        assertEquals(2, r.getChapterIndex());
        assertEquals(0, r.currentPage.index);
        assertTrue(r.currentPage.lines.get(0).contains("第2章第0段"));
        assertTrue(r.turnToPrevPage());
        assertEquals(1, r.getChapterIndex());
        assertEquals(pages1.size() - 1, r.currentPage.index);
        assertEquals(pages1.get(pages1.size() - 1).lines, r.currentPage.lines);

        // Book start: back through chapter 1 to the cover (chapter 0); no turn before it.
        while (r.getChapterIndex() == 1) assertTrue(r.turnToPrevPage());
        assertEquals(0, r.getChapterIndex());
        assertEquals("-1", r.currentPage.chapterTitle);
        assertFalse(r.turnToPrevPage());
        assertEquals(0, r.getChapterIndex());

        // Book end: forward from the cover through both chapters to the end page (chapter 3); no
        // turn after it.
        while (r.getChapterIndex() < 3) assertTrue(r.turnToNextPage());
        assertTrue(r.currentPage.isEndPage);
        assertFalse(r.turnToNextPage());
        assertEquals(3, r.getChapterIndex());
    }
}
