/*
 * Computes ad-slot and banner sizes from the screen width, and starts itself with extras for ad
 * requests or URL preloads. Each size getter computes its value on first call and keeps it in a
 * static field, with 0 meaning not yet computed, so later calls return the stored pixels.
 * preloadRbtUrls and requestAd put their arguments into intent extras, and onHandleIntent reads
 * those extras back, using defaults when they are absent.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

public class ReadPageAdService extends IntentService {

  private static int bannerHeight;
  private static int slotWidth;
  private static int slotHeight;
  private static int contentHeight;

  public static int getBannerHeight() {
    if (bannerHeight == 0) {
      // Banner height is the content height scaled by 9/16. For example, a content height of 1020
      // gives 573.
      bannerHeight = (int) ((float) getContentHeight() / 16f * 9f);
    }
    return bannerHeight;
  }

  public static int getContentHeight() {
    if (contentHeight == 0) {
      // Screen width minus 20dp. For example, a 1080px screen at density 3 gives 1080 - 60 = 1020.
      contentHeight = DensityUtils2.getScreenWidth(App.getInstance()) - DensityUtils2
          .dp2px(App.getInstance(), 20f);
    }
    return contentHeight;
  }

  public static int getSlotWidth() {
    if (slotWidth == 0) {
      // Width follows from height divided by 1.52, truncated. For example, 340 / 1.52 gives 223.
      slotWidth = (int) (getSlotHeight() / 1.52f);
    }
    return slotWidth;
  }

  public static int getSlotHeight() {
    if (slotHeight == 0) {
      // Subtracts 60 raw pixels, not dp, then divides by 3. For example, a width of 1080 gives
      // 340.
      slotHeight = (DensityUtils2.getScreenWidth(App.getInstance()) - 60) / 3;
    }
    return slotHeight;
  }

  public static void preloadRbtUrls(List<String> rbtUrls) {
    // A null or empty list starts no service.
    if (rbtUrls == null || rbtUrls.isEmpty()) {
      return;
    }
    Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(),
        ReadPageAdService.class);
    // The cast requires the caller's list to be an ArrayList at runtime; any other List type
    // throws ClassCastException.
    serviceIntent.putStringArrayListExtra("rbtUrls", (ArrayList) rbtUrls);
    DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), serviceIntent);
  }

  public static void requestAd(String bookId, String chapterIndex, int reqAdCount) {
    Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(),
        ReadPageAdService.class);
    serviceIntent.putExtra("bookId", bookId);
    serviceIntent.putExtra("chapterIndex", chapterIndex);
    serviceIntent.putExtra("reqAdCount", reqAdCount);
    // requestAd always sends reqBannerAd as false.
    serviceIntent.putExtra("reqBannerAd", false);
    DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), serviceIntent);
  }

  public ReadPageAdService() {
    this("LogService");
  }

  public ReadPageAdService(String name) {
    super(name);
    Handler handler = new Handler();
  }

  @Override
  public void onCreate() {
    super.onCreate();

  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    // Absent extras read as 0, null, false and null.
    int reqAdCount = intent.getIntExtra("reqAdCount", 0);
    String bookId = intent.getStringExtra("bookId");
    String chapterIndex = intent.getStringExtra("chapterIndex");
    boolean reqBannerAd = intent.getBooleanExtra("reqBannerAd", false);
    List<String> rbtUrls = intent.getStringArrayListExtra("rbtUrls");
  }
}
