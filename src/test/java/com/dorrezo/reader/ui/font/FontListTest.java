package com.dorrezo.reader.ui.font;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dorrezo.reader.MainScreen;
import com.dorrezo.reader.utils.StoragePaths;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 更多字体 (the reader's settings): a cached font list shows at once; one older than a day is dropped, so the next opening asks the server. */
@RunWith(RobolectricTestRunner.class)
public class FontListTest {
    @Test public void aCachedListShowsAndIsDroppedOnceADayOld() throws Exception {
        File cache = new File(StoragePaths.cacheDir + "fontlist.json");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), "[{\"id\":\"7\",\"name\":\"旧宋体\",\"downloadUrl\":\"f7.ttf\"}]".getBytes(StandardCharsets.UTF_8));
        cache.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        FontListActivity list = Robolectric.setupActivity(FontListActivity.class);
        assertNotNull(MainScreen.find(list.getWindow().getDecorView(), "旧宋体"));
        assertFalse(cache.exists());
    }
}
