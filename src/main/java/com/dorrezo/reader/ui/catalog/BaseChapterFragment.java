/*
 * Holds the shared behaviour of the catalog screens: it reads the book id and a source type from
 * the arguments, themes the chapter list views, and tells the host activity when loading starts or
 * stops. onAttach requires the host to implement ChapterFragmentListener. onCreate loads the Book
 * and creates a CatalogPresenter2 when no presenter has been set. onViewCreated then calls
 * applyTheme, so a subclass must have assigned every view field and adapter it touches by then.
 * When a reward prompt is cancelled, the chapter's event map is written to a per-user file and to
 * ReaderInfoCache, and the list is refreshed. onDestroy closes the presenter.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.dialogFragment.DialogFragmentListener;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class BaseChapterFragment extends BaseFragment implements CatalogPresenter {

    /**
     * List view that subclasses bind to the chapter adapters; nothing here touches it directly.
     */
    protected ListView chapterList;

    /**
     * 章节 Adapter
     */
    protected ChapterListAdapter chapterAdapter;

    /**
     * Second adapter, themed only when fromType is not 3; applyTheme dereferences it in that
     * branch, so it must be set there.
     */
    protected ChapterListAdapter freeChapterAdapter;

    protected String bookId;
    /**
     * Source type from the "intent_from" argument, 3 when absent. The value 3 selects the audio_
     * resources and white title in applyTheme and skips nameText, freeChapterAdapter and the order
     * radio buttons.
     */
    protected int fromType;

    /**
     * 标题栏
     */
    protected TextView titleText;
    protected TextView nameText;
    protected TextView priceText;
    /**
     * 共X章
     */
    protected TextView sizeText;
    protected View background;
    protected View contentView;
    protected View divider;

    /**
     * Background index from ReadSettings; it is refreshed in onActivityCreated and again on every
     * applyTheme call.
     */
    protected int theme;

    /**
     * Only written by applyTheme when the chosen theme has a corner icon (cases 7 to 10), so it
     * may stay null for other themes.
     */
    ImageView iconView;
    protected ImageView chapterIcon;

    protected RadioGroup radioGroup;
    protected CheckBox checkBox;

    protected Book book;



    /**
     * Set through setPresenter; onDestroy closes it and nulls it.
     */
    CatalogCallback presenter;
    /**
     * Host activity captured in onAttach and cleared in onDetach; setLoading does nothing while it
     * is null.
     */
    ChapterFragmentListener listener;

    /**
     * Builds a three-state text colour list. Android uses the first entry whose states match, so
     * pressed wins over checked, and the empty state set must come last as the catch-all. For
     * example, applyTheme passes (primaryColor, bgColor): a checked order button shows bgColor
     * text over its primary fill, and any other button shows primaryColor text.
     */
    private ColorStateList createTextColor(int colorPress,int colorSelected) {

       int[] colors = new int[]{colorPress, colorSelected, colorPress};
       int[][] states = new int[3][];
       states[0] = new int[]{android.R.attr.state_pressed};
       states[1] = new int[]{android.R.attr.state_checked};
       states[2] = new int[]{};
       ColorStateList csl = new ColorStateList(states, colors);//创建一个ColorStateList对象
       return  csl;

     }

    /**
     * Builds a filled shape with a stroke of width strockMargin. The radii array holds x,y pairs
     * in the order top-left, top-right, bottom-right, bottom-left. So isTop true rounds the two
     * left corners, and false rounds the two right corners. Two such shapes side by side form one
     * pill-shaped segmented control.
     */
    private GradientDrawable createRoundDrawable(int backgroundColor, int strockColor, int strockMargin, int radius, boolean isTop) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        if (isTop) {
            float[] floats = new float[]{radius,radius,0,0,0,0,radius,radius};
            gradientDrawable.setCornerRadii(floats);
        } else {
            float[] floats = new float[]{0,0,radius,radius,radius,radius,0,0};
            gradientDrawable.setCornerRadii(floats);
        }
        gradientDrawable.setStroke(strockMargin, strockColor);
        return gradientDrawable;
    }

    @Override
    public void setPresenter(CatalogCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Checking the box turns the lock indicators off in chapterAdapter, and unchecking turns them
     * back on. Nothing here calls this, so a subclass must call it after checkBox is assigned.
     */
    protected  void bindCheckListener(){
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(chapterAdapter!=null){
                    chapterAdapter.setShowLockState(!isChecked);
                }


            }
        });

    }




    /**
     * Resolves colours and drawables in three steps: defaults first, then fromType 3, then night
     * mode, then the background index. Each later branch overrides the defaults it assigns. It
     * then applies them to the views and adapters. It dereferences titleText, divider, sizeText,
     * background, checkBox and chapterAdapter unconditionally. When fromType is not 3 it also
     * dereferences nameText, freeChapterAdapter and radioGroup.
     */
    public void applyTheme() {
        theme = ReadSettings.getInstance().getBackgroundIndex();
        // border becomes the stroke width and radius the corner radius of the order buttons, both
        // in pixels.
        int border = App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_15);
        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_50);
        int primaryColor = App.getInstance().getResources().getColor(R.color.col_eb2d52);
        int bgColor = App.getInstance().getResources().getColor(R.color.col_f7f8f9);
        int textColor = App.getInstance().getResources().getColor(R.color.col_999999);
        int secondaryText = App.getInstance().getResources().getColor(R.color.col_666666);
        int contentDiv = App.getInstance().getResources().getColor(R.color.divline);
        int tagNormalBg = App.getInstance().getResources().getColor(R.color.col_f0f0f0);
        int dlIcon = R.drawable.icon_download_light;
        int downloadSelecTor = R.drawable.catalog_download_lock;
        int checked;
        int unchecked;
        // A value of -1 means the theme has no corner icon, and iconView is left untouched.
        int theme2icon = -1;
        if (fromType == 3){
            primaryColor = App.getInstance().getResources().getColor(R.color.col_eb2d52);
            bgColor = App.getInstance().getResources().getColor(R.color.white);
            textColor = App.getInstance().getResources().getColor(R.color.audio_chapter_title);
            downloadSelecTor = R.drawable.audio_dialog_catalog_download_down_sec_selector;
            checked = R.drawable.audio_dialog_catalog_checked_sec_selector;
            unchecked = R.drawable.audio_dialog_catalog_unchecked_sec_selector;
            tagNormalBg  = App.getInstance().getResources().getColor(R.color.col_f0f0f0);
        }else if(ReadSettings.getInstance().isNightMode()){
            primaryColor = App.getInstance().getResources().getColor(R.color.night_the_theme_color_night);
            bgColor = App.getInstance().getResources().getColor(R.color.night_read_bg_color);
            textColor = App.getInstance().getResources().getColor(R.color.night_content_text_color);
            dlIcon = R.drawable.icon_download_light_n;
            downloadSelecTor = R.drawable.read_details_icon_download_n;
            checked = R.drawable.read_details_icon_checked_n;
            unchecked = R.drawable.read_details_icon_unchecked_n;
            tagNormalBg  = App.getInstance().getResources().getColor(R.color.night_the_theme_color_night);
        }else{
            // Cases 4 and 6 to 10 do not assign downloadSelecTor, so they keep the
            // catalog_download_lock default. Case 1 deliberately has no break: it sets its own tag
            // background and then falls into the default branch's icons.
            switch (theme) {
                case 2:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_protect_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_protect_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_protect_text_color);
                    dlIcon = R.drawable.icon_download_eye_ward;
                    checked = R.drawable.read_details_icon_checked_green;
                    unchecked = R.drawable.read_details_icon_unchecked_green;
                    downloadSelecTor = R.drawable.read_details_icon_download_green;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_protect_theme_color);
                    break;
                case 3:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_paper_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_paper_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_paper_text_color);
                    dlIcon = R.drawable.icon_download_paper_ward;
                    checked = R.drawable.read_details_icon_checked_brown;
                    unchecked = R.drawable.read_details_icon_unchecked_brown;
                    downloadSelecTor = R.drawable.read_details_icon_download_brown;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_protect_theme_color);
                    break;
                case 4:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_cyan_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_cyan_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_cyan_text_color);
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_cyan_theme_color);
                    dlIcon = R.drawable.catalog_download_icon;
                    checked = R.drawable.catalog_checked;
                    unchecked = R.drawable.catalog_unchecked;
                    break;
                // Index 5 uses the same values as the night-mode branch above.
                case 5:
                    primaryColor = App.getInstance().getResources().getColor(R.color.night_the_theme_color_night);
                    bgColor = App.getInstance().getResources().getColor(R.color.night_read_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.night_content_text_color);
                    dlIcon = R.drawable.icon_download_light_n;
                    checked = R.drawable.read_details_icon_checked_n;
                    unchecked = R.drawable.read_details_icon_unchecked_n;
                    downloadSelecTor = R.drawable.read_details_icon_download_n;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.night_the_theme_color_night);
                    break;
                case 6:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_grass_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_grass_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_grass_text_color);
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_grass_theme_color);
                    dlIcon = R.drawable.catalog_download_icon;
                    checked = R.drawable.catalog_checked;
                    unchecked = R.drawable.catalog_unchecked;
                    break;
                case 7:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_mkk_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_mkk_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_mkk_text_color);
                    theme2icon = R.mipmap.taohua_left_top;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_mkk_theme_color);
                    dlIcon = R.drawable.catalog_download_icon;
                    checked = R.drawable.catalog_checked;
                    unchecked = R.drawable.catalog_unchecked;
                    break;
                case 8:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_pink_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_pink_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_pink_text_color);
                    theme2icon = R.mipmap.shan_left_top;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_pink_theme_color);
                    dlIcon = R.drawable.catalog_download_icon;
                    checked = R.drawable.catalog_checked;
                    unchecked = R.drawable.catalog_unchecked;
                    break;
                case 9:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_vitality_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_vitality_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_vitality_text_color);
                    theme2icon = R.mipmap.zhu_left_top;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_vitality_theme_color);
                    dlIcon = R.drawable.catalog_download_icon;
                    checked = R.drawable.catalog_checked;
                    unchecked = R.drawable.catalog_unchecked;
                    break;
                case 10:
                    primaryColor = App.getInstance().getResources().getColor(R.color.read_elegant_theme_color);
                    bgColor = App.getInstance().getResources().getColor(R.color.read_elegant_bg_color);
                    textColor = App.getInstance().getResources().getColor(R.color.read_elegant_text_color);
                    theme2icon = R.mipmap.yun_left_top;
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.read_elegant_theme_color);
                    dlIcon = R.drawable.catalog_download_icon;
                    checked = R.drawable.catalog_checked;
                    unchecked = R.drawable.catalog_unchecked;
                    break;
                case 1:
                    tagNormalBg  = App.getInstance().getResources().getColor(R.color.catalog_theme1_tag_bg);
                // Any index not listed, including 0, lands here and keeps the default colours,
                // with only the light icons set.
                default:
                    downloadSelecTor = R.drawable.read_details_icon_download_light;
                    checked = R.drawable.read_details_icon_checked_light;
                    unchecked = R.drawable.read_details_icon_unchecked_light;
                    break;
            }
        }

        if (fromType == 3){
            titleText.setTextColor(App.getInstance().getResources().getColor(R.color.white));
        }else{
            titleText.setTextColor(textColor);
        }
        divider.setBackgroundColor(contentDiv);
        sizeText.setTextColor(textColor);
        background.setBackgroundColor(bgColor);
        //主题有图标时修改图标
        if (theme2icon != -1 ) {
            iconView.setImageResource(theme2icon);
        }
        //selecter
        StateListDrawable drawable = new StateListDrawable();

        Drawable checkedDrawable = App.getInstance().getResources().getDrawable(checked);
        Drawable defaultDrawable = App.getInstance().getResources().getDrawable(unchecked);
        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        drawable.addState(new int[] { -android.R.attr.state_checked}, defaultDrawable);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        if( fromType == 3){
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            chapterAdapter.setColors(
                    primaryColor,
                    primaryColor,
                    textColor,
                    secondaryText,
                    downloadSelecTor,
                    contentDiv,
                    tagNormalBg
            );
        }else{
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameText.setTextColor(textColor);
            divider.setBackgroundColor(contentDiv);
            // setColors takes primaryColor twice, and both adapters get identical values so the
            // free and regular lists look the same.
            freeChapterAdapter.setColors(
                    primaryColor,
                    primaryColor,
                    textColor,
                    secondaryText,
                    downloadSelecTor,
                    contentDiv,
                    tagNormalBg
            );
            chapterAdapter.setColors(
                    primaryColor,
                    primaryColor,
                    textColor,
                    secondaryText,
                    downloadSelecTor,
                    contentDiv,
                    tagNormalBg
            );
            if(chapterIcon != null) {
                chapterIcon.setImageResource(dlIcon);
            }
            if(priceText != null) {
                priceText.setTextColor(textColor);
            }
            RadioButton oneButton = ((RadioButton) radioGroup.findViewById(R.id.rbtn_order_desc));
            RadioButton twoButton = ((RadioButton) radioGroup.findViewById(R.id.rbtn_order_asc));
            // The descending button uses the left-rounded shapes: a primary fill when checked,
            // otherwise a bgColor fill with a primary stroke. The empty state array is added last
            // so it acts as the fallback.
            GradientDrawable shape = this.createRoundDrawable(primaryColor, primaryColor, border, radius, true);
            GradientDrawable shapeN = this.createRoundDrawable(bgColor, primaryColor, border, radius, true);
            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(new int[] { android.R.attr.state_checked }, shape);
            listDrawable.addState(new int[0], shapeN);
            oneButton.setBackgroundDrawable(listDrawable);
            // The ascending button mirrors this with right-rounded shapes. Together the two
            // buttons render as a single pill split in the middle.
            GradientDrawable shape2 = this.createRoundDrawable(bgColor, primaryColor, border, radius, false);
            GradientDrawable shapeN2 = this.createRoundDrawable(primaryColor, primaryColor, border, radius, false);
            StateListDrawable listDrawable2 = new StateListDrawable();
            listDrawable2.addState(new int[] { android.R.attr.state_checked }, shapeN2);
            listDrawable2.addState(new int[0], shape2);
            twoButton.setBackgroundDrawable(listDrawable2);

            ColorStateList state = createTextColor(primaryColor, bgColor);
            oneButton.setTextColor(state);
            twoButton.setTextColor(state);
        }

    }



    /**
     * Shows the book name in the title bar. A null Book would throw here.
     */
    protected void showBookName(Book bookDetail){

        this.titleText.setText(bookDetail.name());

    }

    /**
     * 保存信息
     *
     * */
    protected void saveChapterInfo(String chapters, HashMap<String, String> events){
        //数据更新
        String fileName = UserSessionUtils.getUserId()+"_"+chapters+".info";
        // The file name joins the user id and chapter id, e.g. user "42" and chapter "1001" give
        // "42_1001.info" under StoragePaths.infoPath. An existing file is removed first so the
        // write starts from an empty file.
        File file = new File(StoragePaths.infoPath, fileName);
        if (file.exists()) {
            file.delete();
        }
        File newFile = new File(StoragePaths.infoPath, fileName);
        try {
            // A failed createNewFile is only printed, and the write below is still attempted.
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The map is serialised as a flat JSON object of string keys and values, replacing the
        // whole file content.
        Gson gson = new Gson();
        String resultJson = gson.toJson(events);
        FileUtils.writeStringToFile(newFile, resultJson);

    }



    @Override
    public void showRewardVideo(int budge, boolean cancel,String chapterId, HashMap<String, String> events) {
        // Only the cancel path has an effect: the events are persisted to disk and to
        // ReaderInfoCache, and the chapter is flagged there. The adapter is then told to redraw so
        // rows pick up the changed state. A call with cancel false does nothing.
        if(cancel){
            //更新events
            saveChapterInfo(chapterId,events);

            ReaderInfoCache readerInfoCache = ReaderInfoCache.getInstance();
            readerInfoCache.putInvertedMap(chapterId,events);
            readerInfoCache.enableFlag(chapterId);
            //修改章节list的状态


            if(chapterAdapter!=null) {

                chapterAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void setLoading(boolean show) {
        // The listener is null before onAttach and after onDetach, so calls outside that window
        // are dropped.
        if(listener == null)return;
        if(show){
            listener.showLoading();
        }else{
            listener.hiddenLoading();
        }

    }

    @Override
    public void onBookChapterResult(Book book, String bookId, boolean owned) {

    }

    @Override
    public void onChapterUnlocked(String chapterId, int position) {

    }

    @Override
    public void onChapterDownloaded(String chapterId, int position) {

    }


    /**
     * Callbacks the host activity must implement, since onAttach rejects any other context. It
     * covers closing the catalog, opening a chapter or bookmark, reporting a download message and
     * toggling a loading indicator.
     */
    public interface ChapterFragmentListener extends DialogFragmentListener {
        void chapterFragmentClose();
        void chapterItemClick(Book book, ChapterResponse chapterResponse);
        void chapterBookMarkItemClick(ReadMark readMark);
        void chapterDownloadFreeAndBuyed(String msg);
        void showLoading();
        void hiddenLoading();
    }




    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved "bookid" overrides the one read from the arguments in onCreate. The Book loaded
        // in onCreate, however, is not reloaded here.
        theme = ReadSettings.getInstance().getBackgroundIndex();
        if (savedInstanceState != null) {
            this.bookId= savedInstanceState.getString("bookid");
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attachment fail with a
        // RuntimeException, not a silent null listener.
        if (context instanceof ChapterFragmentListener) {
            this.listener = (ChapterFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BaseChapterFragment.BookChapterInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if(arguments!= null){
            // Both values come only from the arguments. Without arguments, fromType stays at its
            // field default of 0 rather than 3, and bookId stays null.
            this.fromType = arguments.getInt("intent_from", 3);
            this.bookId = arguments.getString("intent_id");
        }
        // With no id, book stays null, and callers such as isFreePeriod must handle that.
        if(bookId!=null){
            book = Book.findByBookId(bookId);
        }
        // A presenter supplied through setPresenter before onCreate is kept, so a
        // CatalogPresenter2 is only built when none was injected.
        if(presenter==null){
            new CatalogPresenter2(this);
        }



    }



    @Override
    public void onDestroy() {
        // The presenter is closed before super.onDestroy and then nulled, so a second destroy does
        // not close it again.
        if(presenter!=null){
            presenter.close();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current book id so onActivityCreated can restore it after the fragment is
        // recreated.
        outState.putString("bookid", this.bookId);
        outState.putInt("fromeType", this.fromType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the subclass's view setup in super.onViewCreated. The fields used by
        // applyTheme must be bound before this point.
        applyTheme();
    }



    /**
     * Returns true when the book's own limited-free flag equals 1 and the current second lies
     * strictly between its start and end. For example, with start 100 and end 200, a current time
     * of 150 passes, but 100 or 200 does not. Otherwise it falls back to a device-wide free
     * window, also compared in seconds. A null book returns false without checking that device
     * window.
     */
    protected boolean isFreePeriod(Book bookDetail){
        if(bookDetail==null)return false;
        boolean isAdFree = NumberUtils.toInt(bookDetail.getIsLimitFree()) == 1;
        long beginTime = bookDetail.getLimitFreeStartTime();
        long endTime = bookDetail.getLimitFreeEndTime();
        long current = TimeUtils.currentTimeSeconds();
        if(isAdFree&&current<endTime&&current>beginTime){
            return true;
        }

        return  DeviceUtils.getLimitFreeEndTime() > System.currentTimeMillis() / 1000;
    }

    /**
     * Fills the chapter-count string resource with count. getContext() must be non-null, so this
     * should only be called while the fragment is attached.
     */
    protected void setChapterCount(int count){
        this.sizeText.setText(getContext().getResources().getString(R.string.chapterfragment_chapter_count_str, count));
    }

}
