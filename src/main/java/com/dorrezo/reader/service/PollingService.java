/*
 * Runs a daily check of the user's book shelf against the server and broadcasts a notice when
 * shelf books have updates. schedulePolling sets a repeating wakeup alarm whose intent carries the
 * task "check_update_shelf", and handleTask sends that task to syncCloudShelf. The steps run as a
 * chain: the shelf ids are uploaded, then the books the server returns are saved and any missing
 * shelf rows are added, then buildUpdateRequest sends bookId/updateTime pairs, and finally
 * notifyShelfUpdates runs. Each step starts only from the previous request's onNext, so an error
 * in either request ends the chain for that run.
 */
package com.dorrezo.reader.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.wifiPush.PushBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PollingService extends IntentService {

  /**
   * 更新间隔, 毫秒
   */
  private static long repeatIntervalMs = TimeUnit.HOURS.toMillis(24);

  public static final String pollingAction = DeviceUtils.getPackageName2() + ".pollingService";

  static {
    repeatIntervalMs = TimeUnit.HOURS.toMillis(24);
  }

  public PollingService() {
    this("PollingService");
  }

  public PollingService(String name) {
    super(name);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    handleTask(intent);
  }

  /**
   * 上传书架
   */
  private void syncCloudShelf() {
    // The shelf is read per user id, so nothing is synced without a logged-in session.
    if (!UserSessionUtils.isLoggedIn(getApplicationContext())) {
      return;
    }
    List<ShelfItem> shelfBooks = BookShelf2.getShelfBooks(UserSessionUtils.getUserId());
    // Book ids are sent in the order the shelf query returns them.
    String[] bookList = new String[shelfBooks.size()];
    for (int i = 0; i < shelfBooks.size(); i++) {
      bookList[i] = shelfBooks.get(i).getBookId();
    }
    syncBookIds(bookList);
  }


  /**
   * 书架同步
   */
  private void syncBookIds(String[] bookIds) {
    HashMap<String, Object> hashMap = new HashMap<>();
    hashMap.put("bookIds", bookIds);

    ApiServiceManager.getInstance().cloudSync(hashMap)
        .subscribe(new ReaderSubscriber<List<Book>>() {
          @Override
          public void onError(RestError re) {
            super.onError(re);
          }

          @Override
          public void onNext(List<Book> books) {
            super.onNext(books);

            String userId = UserSessionUtils.getUserId();
            for (Book book : books) {
              // Each returned book is saved first. Its cached chapter list is removed when
              // ChapterCache does not report it current for the book's updateTime.
              Book.save(book);
              // 按更新时间清理章节目录缓存
              if (!ChapterCache.getInstance()
                  .isChaptersListUpToDate(book.getUpdateTime(), book.getBookId())) {
                ChapterCache.getInstance().removeChaptersList(book.getBookId());
              }
              // 不在书架中的书籍加入书架
              if (BookShelf2.findByBookAndUser(book.getBookId(), userId).isEmpty()) {
                BookShelf2.insert(
                    BookShelf2.create(LongParseUtils.parseStringToLong(userId), book.getBookId(), 0L,
                        System.currentTimeMillis() / 1000L,
                        System.currentTimeMillis() / 1000L, 1L));
              }
            }
            // The update check starts only after a successful sync, because onError only
            // delegates.
            buildUpdateRequest();
          }
        });
  }


  /**
   * 检查更新
   */
  private void buildUpdateRequest() {
    // The shelf is read again so that books inserted during the sync are part of the update check.
    List<ShelfItem> shelfBooks = BookShelf2.getShelfBooks(UserSessionUtils.getUserId());
    List<HashMap<String, Object>> updateList = new ArrayList<>();
    // An empty shelf still sends a request, with an empty list.
    if (!shelfBooks.isEmpty()) {
      for (int j = 0; j < shelfBooks.size(); j++) {
        HashMap<String, Object> updateModel = new HashMap<>();
        updateModel.put("bookId", shelfBooks.get(j).getBookId());
        updateModel.put("updateTime", shelfBooks.get(j).getUpdateDate());
        updateList.add(updateModel);
      }
    }
    requestShelfUpdate(updateList);
  }

  private static int randomHour() {
    Random random = new Random();
    int minHour = 7;
    int maxHour = 22;
    // nextInt(15) gives 0..14, so the hour is 7..21; 22 is never chosen.
    return minHour + random.nextInt(maxHour - minHour);
  }

  private static int randomMinute() {
    Random random = new Random();
    int minMin = 0;
    int maxMin = 60;
    // Gives a minute of 0..59; randomSecond below works the same way for seconds.
    return minMin + random.nextInt(maxMin - minMin);
  }

  private static int randomSecond() {
    Random random = new Random();
    int minSec = 0;
    int maxSec = 60;
    return minSec + random.nextInt(maxSec - minSec);
  }

  /**
   * The first trigger is the next day at a random time, then every 24 hours. For example, a call
   * on day D at 10:00 that draws 08:30:15 first fires on D+1 at 08:30:15. PendingIntent.getService
   * means receiverClass must be a Service. Request code 0 with FLAG_UPDATE_CURRENT gives an equal
   * PendingIntent on each call, so AlarmManager replaces the earlier alarm instead of adding one.
   */
  public static void schedulePolling(Context context, Class<?> receiverClass, String action) {
    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, receiverClass);
    intent.setAction(action);
    intent.putExtra("task", "check_update_shelf");
    PendingIntent pendingIntent =
        PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis() + repeatIntervalMs);
    calendar.set(Calendar.HOUR_OF_DAY, randomHour());
    calendar.set(Calendar.MINUTE, randomMinute());
    calendar.set(Calendar.SECOND, randomSecond());
    calendar.set(Calendar.MILLISECOND, 0);
    alarmMgr
        .setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatIntervalMs,
            pendingIntent);
  }

  private void handleTask(Intent intent) {
    // IntentService can deliver a null intent, and that case does nothing. Task values other than
    // "check_update_shelf" are ignored.
    if (intent == null) {
      return;
    }
    if (intent.hasExtra("task")) {
      String task = intent.getStringExtra("task");
      if (task.equals("check_update_shelf")) {
        syncCloudShelf();
      }
    }
  }

  private void requestShelfUpdate(List<HashMap<String, Object>> updateList) {
    ApiServiceManager.getInstance().shelfCheckUpdate(updateList)
        .subscribe(new ReaderSubscriber<List<Book>>() {
          @Override
          public void onError(RestError re) {
            super.onError(re);
          }

          @Override
          public void onNext(List<Book> books) {
            super.onNext(books);
            // Saving is skipped for an empty reply, but the notification step still runs.
            if (!books.isEmpty()) {
              for (Book book : books) {
                Book.save(book);
                // 按更新时间清理章节目录缓存
                if (!ChapterCache.getInstance()
                    .isChaptersListUpToDate(book.getUpdateTime(), book.getBookId())) {
                  ChapterCache.getInstance().removeChaptersList(book.getBookId());
                }
              }
            }
            // The notification reads the local shelf, which now holds the saved updates.
            notifyShelfUpdates();
          }
        });
  }

  private void notifyShelfUpdates() {
    // The preference defaults to true, so notices are sent unless "shelfNotifyFlag" was stored as
    // false.
    if (!PrefsUtils.getBoolean2(PollingService.this, "shelfNotifyFlag", true)) {
      return;
    }
    List<String> contents = new ArrayList<>();
    PushBean sdkPush = new PushBean();
    List<ShelfItem> shelfBooks = BookShelf2.getShelfBooks(UserSessionUtils.getUserId());
    int count = 0;
    for (int j = 0; j < shelfBooks.size(); j++) {
      // A book is skipped only when it has a last-read title and no update. Never-read books
      // always count.
      if (!TextUtils.isEmpty(shelfBooks.get(j).getLastReadTitle())
          && !shelfBooks.get(j).hasUpdate()) {
        continue;
      }
      count++;
      // The check is "<= 6", so up to 7 lines are listed while count keeps counting every match.
      // For example, 10 matching books give the title "10本书更新了" with 7 lines.
      if (contents.size() <= 6) {
        contents.add(shelfBooks.get(j).getName()
            + (TextUtils.isEmpty(shelfBooks.get(j).getLastChapterTitle()) ? ""
            : ("  " + shelfBooks.get(j).getLastChapterTitle())));
      }
    }
    if (count > 0) {
      sdkPush.action = 1018;
      sdkPush.title = count + "本书更新了";
      sdkPush.contents = contents;
      Intent pushIntent = new Intent("com.dorrezo.action.push.notice");
      Bundle bundle = new Bundle();
      // The payload is PushBean.toString() encoded in the platform default charset under
      // "push_msg".
      bundle.putByteArray("push_msg", sdkPush.toString().getBytes());
      pushIntent.putExtras(bundle);
      sendBroadcast(pushIntent);
    }
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
