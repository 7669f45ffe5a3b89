/*
 * Test screen built on BaseReadPageActivity for checking page rendering: onCreate sets the read
 * style to text size 24 and style index 1 and wires the push button. loadChap renders three images
 * for book 357363, a cover, page 1 and page 2, sized to the content width and view height from
 * LayoutMetrics, and shows them in the three image views. cutChap hands the same book and chapter
 * "1" to SeparateFileService.
 */
package com.dorrezo.reader.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.service.draw.DrawParams;
import com.dorrezo.reader.service.draw.PageRenderer;
import com.dorrezo.reader.service.separate.SeparateFileService;
import com.dorrezo.reader.ui.read.BaseReadPageActivity;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.wifiPush.PushBean;

import java.util.ArrayList;

public class TestDragHelperActivity extends BaseReadPageActivity {

    /**
     * Filled in onCreate; loadChap uses all three, so it must not run before onCreate.
     */
    ImageView coverImage;
    ImageView contentImage;
    ImageView secondPageImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_helper_test);

        coverImage = (ImageView) findViewById(R.id.image_cover);
        contentImage = (ImageView) findViewById(R.id.image_content);
        secondPageImage = (ImageView) findViewById(R.id.image_content_2);
        findViewById(R.id.push_update).setOnClickListener((view -> {
            onPushUpdateClicked(view);
        }));
        // refreshPaints runs after both setters, so pages drawn later use size 24 and style 1.
        ReadStyleConfig.getInstance().setTextSize(24);
        ReadStyleConfig.getInstance().setStyleIndex(1);
        ReadStyleConfig.getInstance().refreshPaints();
    }

    private void onPushUpdateClicked(View v) {
        sendPushes();
    }

    private void sendUpgradePush() {
        PushBean bean = new PushBean();
        // Only the action value, title and contents tell this bean apart from the one built in
        // sendSyncPush.
        bean.action = 1007;
        bean.title = "app更新";
        bean.contents = new ArrayList<>();
        bean.contents.add("快来升级啊！！！");
    }

    private void sendPushes() {
        // The sync bean is built first, then the upgrade bean.
        sendSyncPush();
        sendUpgradePush();
    }

    private void sendSyncPush() {
        PushBean bean = new PushBean();
        bean.action = 1006;
        bean.title = "";
        bean.contents = new ArrayList<>();
    }

    public void cutChap(View view) {
        SeparateFileService.startChapter(this, "357363", "1");
    }

    public void loadChap(View view) {
        // drawPage returns each Bitmap directly, so all three pages are drawn one after another on
        // the calling thread before the next image is set.
        coverImage.setImageBitmap(buildCoverBitmap());
        contentImage.setImageBitmap(buildFirstPageBitmap());
        secondPageImage.setImageBitmap(buildSecondPageBitmap());
    }

    private Bitmap buildSecondPageBitmap() {
        DrawParams drawParams = new DrawParams();
        // Sized to the layout's content width and view height rather than the full screen.
        drawParams.width = ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth();
        drawParams.height = ReadStyleConfig.LayoutMetrics.getInstance().getViewHeight();
        //1、设置绘图页数
        String pageNum = "2";// 第二页
        drawParams.pageNum = pageNum;
        //2、设置绘图的书籍id
        drawParams.bookId = "357363";
        //4、构建绘图数据
        DrawParams.Content content = new DrawParams.Content();
        content.title = "第一章 绝密任务";
        content.batteryValue = 0.3f;
        content.markRes = -1;
        content.time = TimeUtils.getCurrentTimeText();
        content.progress = "0.23%";
        drawParams.content = content;
        return PageRenderer.drawPage(drawParams);
    }

    private Bitmap buildFirstPageBitmap() {
        DrawParams drawParams = new DrawParams();
        drawParams.width = ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth();
        drawParams.height = ReadStyleConfig.LayoutMetrics.getInstance().getViewHeight();
        //1、设置绘图页数
        String pageNum = "1";// 第一页
        drawParams.pageNum = pageNum;
        //2、设置绘图的书籍id
        drawParams.bookId = "357363";
        drawParams.chapIndex = "1";
        //4、构建绘图数据
        DrawParams.Content content = new DrawParams.Content();
        content.title = "第一章 绝密任务";
        content.batteryValue = 0.3f;
        content.markRes = -1;
        content.time = TimeUtils.getCurrentTimeText();
        content.progress = "0.23%";
        drawParams.content = content;
        return PageRenderer.drawPage(drawParams);
    }

    private Bitmap buildCoverBitmap() {
        DrawParams drawParams = new DrawParams();
        drawParams.width = ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth();
        drawParams.height = ReadStyleConfig.LayoutMetrics.getInstance().getViewHeight();
        drawParams.pageNum = "1";
        drawParams.bookId = "357363";
        // The cover uses chapter index "0" and fills cover instead of content, while the two text
        // pages fill content.
        drawParams.chapIndex = "0";
        DrawParams.Cover cover = new DrawParams.Cover();
        cover.name = "绝世武神";
        cover.author = "张三";
        cover.appName = getResources().getString(R.string.app_name);
        // The app name is read from resources when the cover is built, and the icon is passed as
        // the launcher resource id, not as a bitmap.
        cover.icon = R.mipmap.ic_launcher;
        drawParams.cover = cover;
        return PageRenderer.drawPage(drawParams);
    }
}
