/*
 * Builds a manual test screen for the reader: onCreate fixes the read style at text size 14 and
 * style index 1 and wires buttons that start the log service, relaunch this activity, insert a
 * sample reading mark and query marks. The rendering methods build DrawParams at full screen size,
 * draw one page with PageRenderer, keep the result in the bitmap field, put it in BitmapCache
 * under a running counter and show it in previewImage. saveBitmap writes that last bitmap to the
 * image directory. startTime, set once in onCreate, is passed into every mark that submitTestOrder
 * inserts.
 */
package com.dorrezo.reader.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.service.LogService;
import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.service.draw.DrawParams;
import com.dorrezo.reader.service.draw.PageRenderer;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.BitmapCache;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.BitmapUtils2;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TimeUtils;

import java.io.File;

/**
 * @desc 测试页面
 */

public class TestActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test);

        findViewById(R.id.separate_chapter_right_now).setOnClickListener((view -> {
        }));
        findViewById(R.id.open_log_service).setOnClickListener((view -> {
            openLogService(view);
        }));

        findViewById(R.id.restart_self).setOnClickListener((view -> {
            restartSelf(view);
        }));
        // refreshPaints is called after both setters, so it runs with size 14 and style 1 already
        // in place.
        ReadStyleConfig.getInstance().setTextSize(14);
        ReadStyleConfig.getInstance().setStyleIndex(1);
        ReadStyleConfig.getInstance().refreshPaints();

        saveButton = (Button) findViewById(R.id.open_draw_dialog);
        FrameLayout previewContainer = (FrameLayout) findViewById(R.id.preview_container);
        TextView previewMessage = (TextView) findViewById(R.id.preview_message);
        previewImage = (ImageView) findViewById(R.id.separate_success_iv);

        // A preview is shown only if test25.png exists at the root of external storage; otherwise
        // previewImage keeps whatever the layout gave it.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test25.png");
        if (file.exists()) {
            long t1 = System.currentTimeMillis();
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test25.png");
            previewImage.setImageBitmap(bitmap);
        }

        // Milliseconds divided by 1000 with integer division, e.g. 1700000000123 becomes
        // 1700000000; every mark submitted while this activity lives carries this same value.
        startTime = System.currentTimeMillis() / 1000;
        findViewById(R.id.submit).setOnClickListener((view -> {
            submitTestOrder(view);
        }));

        findViewById(R.id.add_line_chart_data).setOnClickListener((view -> {
        }));

        findViewById(R.id.query_user_orders).setOnClickListener((view -> {
            // Queries with book "1001" and 25758488, the same pair that submitTestOrder inserts.
            ReadMark.queryMarks("1001", String.valueOf(25758488L));
        }));
    }

    private void openLogService(View view) {
        Intent intent = new Intent(this, LogService.class);
        DeviceUtils.startServiceSafely(this, intent);
    }

    private void restartSelf(View view) {
        Intent intent = new Intent(this, TestActivity.class);
        // Starts a new instance of this activity on top of the current one; the current one is not
        // finished here.
        this.startActivity(intent);
    }

    /**
     * Counts rendered pages; each render increments it before use, so cache keys start at 1.
     */
    int clickCount = 0;

    /**
     * Example: after the second render clickCount is 2, the button reads "2保存本地" and the bitmap
     * goes into BitmapCache under key "2", so each render gets its own key.
     */
    private void updateSaveCount() {
        clickCount++;
        saveButton.setText(clickCount + "保存本地");
        BitmapCache.putBitmap(String.valueOf(clickCount), bitmap);
    }

    private long startTime;

    /**
     * Last page drawn by separateFirstChap or separateSecondChap; null until one of them runs, and
     * this is the bitmap that updateSaveCount caches and saveBitmap writes.
     */
    Bitmap bitmap;
    ImageView previewImage;
    Button saveButton;

    /**
     * Returns false for every chapter number and total.
     */
    public boolean isSeparateAndDrawWithAdBanner(int chapterNo, int chapterTotal) {
        return false;
    }

    private void submitTestOrder(View view) {
        String chapterNos = "50.0";
        String bookId = "1001";
        String code = "";
        long chapterNo = 25758488L;
        long pos = 1;
        long begin = 2;
        long end = 3;
        // The chapter string is parsed as a double and truncated: "50.0" gives 50, which is passed
        // as the mark's timestamp.
        long timestamp = (long) Double.parseDouble(chapterNos);

        String bookName = "绝世武神";

        // Book "1001" and chapter 25758488 match the query button; startTime comes from onCreate,
        // not from this click.
        ReadMark.insertMark(ReadMark.createMark(bookId, chapterNo, pos, begin, end, timestamp, code, bookName, startTime));
    }

    public void separateAllChapter(View view) {
    }

    public void separateFirstChap(View view) {
        DrawParams drawParams = new DrawParams();
        // Page size is the full screen from LayoutMetrics, whereas TestDragHelperActivity uses the
        // content width and view height.
        drawParams.width = ReadStyleConfig.LayoutMetrics.getInstance().getScreenWidth();
        drawParams.height = ReadStyleConfig.LayoutMetrics.getInstance().getScreenHeight();
        //1、设置绘图页数
        String pageNum = "1";// 第1页
        drawParams.pageNum = pageNum;
        //2、设置绘图的书籍id
        String bookId = "357363";
        drawParams.bookId = bookId;
        // 3、设置绘图的章节id
        String chapIndex = "1";
        drawParams.chapIndex = chapIndex;
        //4、构建绘图数据
        DrawParams.Content content = new DrawParams.Content();
        content.title = "第一章 绝密任务";
        content.batteryValue = 0.3f;
        content.markRes = -1;
        content.time = TimeUtils.getCurrentTimeText();
        content.progress = "0.23%";
        drawParams.content = content;
        long time = System.currentTimeMillis();
        // The new bitmap replaces the field before updateSaveCount runs, so the cache receives
        // this page and not the previous one.
        bitmap = PageRenderer.drawPage(drawParams);
        updateSaveCount();
        previewImage.setImageBitmap(bitmap);
    }

    public void separate(View view) {
    }

    /**
     * Same steps as separateFirstChap except pageNum "2"; book 357363 and chapter index "1" are
     * unchanged, so this draws the next page of the same chapter.
     */
    public void separateSecondChap(View view) {
        DrawParams drawParams = new DrawParams();
        drawParams.width = ReadStyleConfig.LayoutMetrics.getInstance().getScreenWidth();
        drawParams.height = ReadStyleConfig.LayoutMetrics.getInstance().getScreenHeight();
        //1、设置绘图页数
        String pageNum = "2";// 第二页
        drawParams.pageNum = pageNum;
        // 3、设置绘图的章节id
        String chapIndex = "1";
        drawParams.chapIndex = chapIndex;
        //2、设置绘图的书籍id
        String bookId = "357363";
        drawParams.bookId = bookId;
        //4、构建绘图数据
        DrawParams.Content content = new DrawParams.Content();
        content.title = "第一章 绝密任务";
        content.batteryValue = 0.3f;
        content.markRes = -1;
        content.time = TimeUtils.getCurrentTimeText();
        content.progress = "0.23%";
        drawParams.content = content;
        long time = System.currentTimeMillis();
        bitmap = PageRenderer.drawPage(drawParams);
        updateSaveCount();
        previewImage.setImageBitmap(bitmap);
    }

    public void saveBitmap(View v) {
        // The file name is the current time in seconds plus .png, so two saves within the same
        // second produce the same path.
        String path = StoragePaths.imageDir + (System.currentTimeMillis() / 1000) + ".png";
        BitmapUtils2.saveBitmapAsPng(bitmap, path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; every other item goes to the base
        // class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Title text is 1.2 times the content size: at density 2.0, 12dp is about 24px, so the title
     * gets about 28.8px.
     */
    public Paint getTitlePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(getTextSize() * 1.2f);
        return paint;
    }

    /**
     * Converts 12dp to pixels with the application context, so the size follows the device
     * density; both paint getters build on this value.
     */
    public int getTextSize() {
        return DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 12);
    }

    public Paint getContentPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(getTextSize());
        return paint;
    }

    public void saveView(View view) {
        DensityUtils2.getScreenHeight(this);
        DensityUtils2.getScreenWidth(this);
    }


}
