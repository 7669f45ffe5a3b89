package com.dorrezo.reader.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older page drawer's paints, as home.TestActivity sets them up: the battery slot's text size fits a page. */
@RunWith(RobolectricTestRunner.class)
public class ReadStyleConfigTest {
    @Test public void theBatterySlotsTextFitsAPage() {
        ReadStyleConfig.getInstance().setTextSize(14);
        ReadStyleConfig.getInstance().setStyleIndex(1);
        ReadStyleConfig.getInstance().refreshPaints();
        float size = ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().getTextSize(); // getBodyTextHeight's paint
        assertTrue(String.valueOf(size), size > 0 && size < RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 10f);
    }
}
