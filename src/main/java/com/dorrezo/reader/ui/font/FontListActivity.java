/*
 * Shows the font list as rows inside llFontList and lets the user download a font or make it the
 * current one. onCreate reads the current font id, initViews adds a built-in row with id "0", and
 * loadFontList adds one row per font, either from a cached JSON file or through FontDownloader,
 * whose callbacks return here. Each row carries two tags: the row view holds its FontResponse and
 * its ll_font_item child holds the download URL. Handlers find rows again with findViewWithTag on
 * these tags. A row's state is which of four children is visible: download button, progress
 * indicator, apply button or applied label.
 */
package com.dorrezo.reader.ui.font;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.FontResponse;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.widget.ZLTopBar;

import java.io.File;
import java.util.List;

public class FontListActivity extends BaseActivity {

    @BindView(R.id.ll_font_list)
    LinearLayout llFontList;

    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;

    LayoutInflater inflater;

    /**
     * Font id read from ChapterCache in onCreate; addFontItem shows the applied label on the row
     * whose parsed id equals it. onApplyClick stores a new id in prefs without changing this
     * field.
     */
    int currentFontId;

    FontDownloader fontDownloader;

    Gson gson = new Gson();

    /**
     * Resets every tagged row to download or apply and hides each applied label, so onApplyClick
     * can then mark one row. The progress indicator's visibility is left as it is.
     */
    private void refreshItemStates() {
        int childCount = llFontList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = llFontList.getChildAt(i);
            Object object = view.getTag();
            // Children without a tag are skipped; addFontItem tags only rows built from a non-null
            // FontResponse.
            if (object != null) {
                FontResponse fontResponse = (FontResponse) object;
                // a non-default font whose typeface is not available yet has to be downloaded first
                if (!"0".equals(fontResponse.getId())
                        && ChapterCache.getInstance().loadTypeface(NumberUtils.parseInt(fontResponse.getId())) == null) {
                    view.findViewById(R.id.tv_font_item_download).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_font_item_apply).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.tv_font_item_download).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_font_item_apply).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
                }
            }
        }
    }

    private void addFontItem(FontResponse fontResponse, boolean isCurrent) {
        // Inflated with no parent; the row is attached by addView at the end of this method.
        View view = inflater.inflate(R.layout.item_font_list, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_font_item_cover);
        TextView textView = (TextView) view.findViewById(R.id.tv_font_item_name);
        if (fontResponse != null) {
            view.setTag(fontResponse);
            // onApplyClick searches for this URL tag; findViewWithTag returns the first match, so
            // two fonts with the same URL resolve to the first row.
            view.findViewById(R.id.ll_font_item).setTag(fontResponse.getDownloadUrl());
            textView.setText(fontResponse.getName());
            // Fonts without a cover URL get the bundled font_cover1 image.
            if (TextUtils.isEmpty(fontResponse.getPicUrl())) {
                GlideImageUtils.loadResourceImageNoAnimate(this, R.drawable.font_cover1, imageView);
            } else {
                GlideImageUtils.loadImageFromActivity(this, fontResponse.getPicUrl(), imageView);
            }
        }
        // Precedence: the current font shows applied; otherwise a non-default font with no
        // loadable typeface shows download; otherwise apply. With currentFontId 0, the default row
        // is applied, and a font with id 5 shows download until ChapterCache can load typeface 5.
        if (isCurrent) {
            view.findViewById(R.id.tv_font_item_download).setVisibility(View.GONE);
            view.findViewById(R.id.iv_font_item_pb).setVisibility(View.GONE);
            view.findViewById(R.id.tv_font_item_apply).setVisibility(View.GONE);
            view.findViewById(R.id.tv_font_item_applied).setVisibility(View.VISIBLE);
        } else if (!"0".equals(fontResponse.getId())
                && ChapterCache.getInstance().loadTypeface(NumberUtils.parseInt(fontResponse.getId())) == null) {
            view.findViewById(R.id.tv_font_item_download).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_font_item_pb).setVisibility(View.GONE);
            view.findViewById(R.id.tv_font_item_apply).setVisibility(View.GONE);
            view.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_font_item_download).setVisibility(View.GONE);
            view.findViewById(R.id.iv_font_item_pb).setVisibility(View.GONE);
            view.findViewById(R.id.tv_font_item_apply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_font_item_download).setOnClickListener(view1 -> {
            onDownloadClick(fontResponse, view1);
        });

        view.findViewById(R.id.tv_font_item_apply).setOnClickListener(view1 -> {
            onApplyClick(fontResponse, view1);
        });

        llFontList.addView(view);
    }

    /**
     * A cached list file is shown immediately, and the network is used only when no file exists.
     * The loading dialog opened here is closed in getFontListSuccess or getFontListError. The
     * file's age is read before getFontListSuccess, which rewrites this same file through
     * saveFontList. Math.abs also treats a timestamp more than a day in the future as expired.
     */
    private void loadFontList() {
        showLoadingDialog("正在加载字体列表...", true);
        // Built by plain concatenation, so cacheDir must already end with a separator;
        // saveFontList writes the same path.
        File file = new File(StoragePaths.cacheDir + "fontlist.json");
        if (file.exists()) {
            String json = FileUtils.readFileToString(file);
            List<FontResponse> fontResponseList = gson.fromJson(json, new TypeToken<List<FontResponse>>() {
            }.getType());
            long time = System.currentTimeMillis();
            long fileUpdateTime = file.lastModified();
            getFontListSuccess(fontResponseList);
            if (Math.abs(time - fileUpdateTime) > 86400000L) { //超过一天
                // Removing the stale file only affects the next open, which then fetches from the
                // network; rows from the cached list stay on screen.
                file.delete();
            }
        } else {
            fontDownloader.fetchFontList();
        }
    }

    private void initViews() {
        zlTopBar.backButton.setOnClickListener(this::onBackClick);

        // Must be set before the first addFontItem call below.
        inflater = LayoutInflater.from(context);

        // The built-in entry is not offered for download: id "0" makes both addFontItem and
        // refreshItemStates show apply instead.
        FontResponse defaultFont = new FontResponse();
        defaultFont.setId("0");
        defaultFont.setName("默认字体");
        defaultFont.setDownloadUrl("默认字体");
        addFontItem(defaultFont, currentFontId == 0);
    }

    private void onDownloadClick(FontResponse fontResponse, View view) {
        // The row is found by its FontResponse tag, the same object FontDownloader later hands
        // back to downFontSuccess or downFontError.
        View parent = llFontList.findViewWithTag(fontResponse);
        if (parent.getTag() != null) {
            FontResponse font = (FontResponse) parent.getTag();
            // The download is started before the row switches to its progress state.
            fontDownloader.download(font);
            parent.findViewById(R.id.tv_font_item_download).setVisibility(View.GONE);
            parent.findViewById(R.id.iv_font_item_pb).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.tv_font_item_apply).setVisibility(View.GONE);
            parent.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
        }
    }

    private void onApplyClick(FontResponse fontResponse, View view) {
        // Clears any row still showing applied before the chosen row is marked.
        refreshItemStates();

        // The URL tag sits on ll_font_item, so the findViewById calls below only search inside
        // that child of the row.
        View parent = llFontList.findViewWithTag(fontResponse.getDownloadUrl());
        if (parent == null) {
            return;
        }
        parent.findViewById(R.id.tv_font_item_download).setVisibility(View.GONE);
        parent.findViewById(R.id.tv_font_item_apply).setVisibility(View.GONE);
        parent.findViewById(R.id.tv_font_item_applied).setVisibility(View.VISIBLE);
        // The chosen id is persisted under FONT_ID after NumberUtils.parseInt turns the string id
        // into an int.
        PrefsUtils.putInt(context, "FONT_ID", NumberUtils.parseInt(fontResponse.getId()));
        DeviceUtils.logFontListClick(true);
    }

    private void onBackClick(View view) {
        finish();
    }

    public void downFontError(FontResponse fontResponse) {
        // Row lookup uses the FontResponse passed to download, which onDownloadClick took from the
        // row's own tag.
        View parent = llFontList.findViewWithTag(fontResponse);
        parent.findViewById(R.id.tv_font_item_download).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.iv_font_item_pb).setVisibility(View.GONE);
        parent.findViewById(R.id.tv_font_item_apply).setVisibility(View.GONE);
        parent.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
    }

    public void downFontSuccess(FontResponse fontResponse) {
        View parent = llFontList.findViewWithTag(fontResponse);
        parent.findViewById(R.id.tv_font_item_download).setVisibility(View.GONE);
        parent.findViewById(R.id.iv_font_item_pb).setVisibility(View.GONE);
        parent.findViewById(R.id.tv_font_item_apply).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.tv_font_item_applied).setVisibility(View.GONE);
    }

    public void getFontListError() {
        pdDismisLoadingDialog();
        showToast("获取字体列表失败");
    }

    public void getFontListSuccess(List<FontResponse> fontResponseList) {
        // The loading dialog from loadFontList is closed before the empty check, so a null or
        // empty list still ends the loading state.
        pdDismisLoadingDialog();
        if (fontResponseList == null || fontResponseList.isEmpty()) {
            return;
        }
        // Runs for both sources, so a cached list is rewritten to disk and a network list becomes
        // the cache; an empty list returns before this and leaves any old file in place.
        saveFontList(fontResponseList);
        for (FontResponse fontResponse : fontResponseList) {
            addFontItem(fontResponse, currentFontId == NumberUtils.parseInt(fontResponse.getId()));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, since initViews builds the inflater from context.
        context = this;
        setContentView(R.layout.activity_font_list);
        ButterKnife.bind(this);
        zlTopBar.setCenterTitle("字体列表");
        fontDownloader = new FontDownloader(this);
        // Read before initViews so the default row's applied state compares against it.
        currentFontId = ChapterCache.getInstance().getFontId();
        initViews();
        // fontDownloader must already exist here, because loadFontList may fetch from the network.
        loadFontList();
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
    }

    public void saveFontList(List<FontResponse> fontResponseList) {
        FileUtils.writeStringToFile(new File(StoragePaths.cacheDir + "fontlist.json"),
                gson.toJson(fontResponseList));
    }

    @Override
    public String getPageName() {
        return "字体列表";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr26";
    }
}
