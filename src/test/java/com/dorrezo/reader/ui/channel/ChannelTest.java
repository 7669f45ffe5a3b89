/*
 * Turns the reader's night mode on, opens ChannelActivity, and checks that the status-bar spacer's
 * height equals StatusBarUtils.getStatusBarHeight and that the night overlay sits directly under
 * the content view.
 */
package com.dorrezo.reader.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.StatusBarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel editor opens below a status-bar spacer of the bar's height, and at night under the night overlay. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    @Test public void theSpacerIsSizedAndTheNightOverlayStays() {
        ReadSettings.getInstance().setNightMode(true);
        ChannelActivity a = Robolectric.setupActivity(ChannelActivity.class);
        assertEquals(StatusBarUtils.getStatusBarHeight(a), a.findViewById(R.id.status_bar_fix).getLayoutParams().height);
        ViewGroup content = a.findViewById(android.R.id.content);
        // assertSame requires the overlay's parent to be that exact content view, not just any
        // container.
        assertSame(content, a.mNightView.getParent());
    }
}
