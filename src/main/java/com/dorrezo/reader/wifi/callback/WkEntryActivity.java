/*
 * Activity that finishes as soon as it is created or handed a new intent. The intent contents are
 * never read, so it only acts as a landing point that returns control at once.
 */
package com.dorrezo.reader.wifi.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WkEntryActivity extends Activity {

    private void handleIntent(Intent intent) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
