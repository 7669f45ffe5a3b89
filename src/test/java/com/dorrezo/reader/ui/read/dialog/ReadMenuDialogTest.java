/*
 * Opens the menu from ReaderDialogManager.createLoginDialog twice in one test. The guide's OK
 * button must be visible the first time and gone after it has been tapped, so the dismissal has to
 * outlive the activity and dialog it was made in.
 */
package com.dorrezo.reader.ui.read.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import com.dorrezo.reader.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older reader's full-screen menu (ReaderDialogManager.createLoginDialog): its guide's OK button shows until a reader taps it. */
@RunWith(RobolectricTestRunner.class)
public class ReadMenuDialogTest {
    /**
     * Each call builds a new activity and a new menu, so only state kept outside them can carry
     * the tap over to the second call.
     */
    private View openMenu() {
        Activity reader = Robolectric.setupActivity(Activity.class);
        ReadMenuDialog menu = ReaderDialogManager.getInstance().createLoginDialog(reader, null, null, null);
        menu.updateState(true, true, false, 1, 10, "第一章", new ArrayList<>(), true, false);
        menu.show();
        return reader.findViewById(R.id.faq_action_menu_ok);
    }

    @Test public void theGuideShowsOnAFreshInstallUntilItsOkIsTapped() {
        View ok = openMenu();
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertEquals(View.GONE, openMenu().getVisibility());
    }
}
