/*
 * Lays out book chapters into pages, turns those pages, and paints them onto bitmaps that belong
 * to the ReaderView. Subclasses supply each chapter through loadChapterPages and searchChapter.
 * paginateText splits a chapter title and a stream of paragraphs into PageItem objects. Each line
 * carries an "A" marker (wrapped line) or a "B" marker (last line of a paragraph), and the
 * drawing, speech and search code all read these markers. Shared state is pages, currentPage,
 * chapterIndex, loadState and the paint and margin fields set by loadReaderSettings and
 * setScreenSize. The usual order of calls is setBook, setScreenSize, openBook or jumpToPosition
 * (both reach loadPages), then page turns and drawPage.
 */
package com.dorrezo.reader.ui.readV2.page;

import com.dorrezo.reader.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.service.ReadPageAdService;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.speech.view.SpeechLine;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ChapterLayout;
import com.dorrezo.reader.ui.readV2.BookEndPromotionManager;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.readV2.search.ParaSearchBean;
import com.dorrezo.reader.ui.readV2.view.ReaderView;
import com.dorrezo.reader.utils.AdUtils;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.BitmapUtils2;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NotchUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsManager;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ReportUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;
import app.chinese.ChineseConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class PageRenderer {
	/**
	 * Theme palettes, indexed by the 0-based theme from getThemeIndex or loadReaderSettings:
	 * backgroundIndex minus one, or 4 in night mode. Each array holds ten entries, so a
	 * backgroundIndex outside 1..10 throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] themeTitleColors = {R.color.read_theme1_title, R.color.read_theme2_title, R.color.read_theme3_title, R.color.read_theme4_title, R.color.read_theme5_title, R.color.read_theme6_title, R.color.read_theme7_title,
			R.color.read_theme8_title, R.color.read_theme9_title, R.color.read_theme10_title};
	public static int[] themeLineColors = {R.color.read_theme1_line, R.color.read_theme2_line, R.color.read_theme3_line, R.color.read_theme4_line, R.color.read_theme5_line, R.color.read_theme6_line, R.color.read_theme7_line,
			R.color.read_theme8_line, R.color.read_theme9_line, R.color.read_theme10_line};
	public static int[] themeTextColors = {R.color.read_theme1_text, R.color.read_theme2_text, R.color.read_theme3_text, R.color.read_theme4_text, R.color.read_theme5_text, R.color.read_theme6_text, R.color.read_theme7_text,
			R.color.read_theme8_text, R.color.read_theme9_text, R.color.read_theme10_text};
	public static int[] themeBackgroundColors = {R.color.read_theme1_bg, R.color.read_theme2_bg, R.color.read_theme3_bg, R.color.read_theme4_bg, R.color.read_theme5_bg, R.color.read_theme6_bg, R.color.read_theme7_bg,
			R.color.read_theme8_bg, R.color.read_theme9_bg, R.color.read_theme10_bg};
	public static int[] themeAccentColors = {R.color.read_theme1_accent, R.color.read_theme2_accent, R.color.read_theme3_accent, R.color.read_theme4_accent, R.color.read_theme5_accent, R.color.read_theme6_accent, R.color.read_theme7_accent,
			R.color.read_theme8_accent, R.color.read_theme9_accent, R.color.read_theme10_accent};
	/**
	 * End-page icons per theme. Theme indexes 5 to 9 reuse the fourth icon variant; only indexes 0
	 * to 4 have icons of their own.
	 */
	public static int[] giftIconIds = {R.drawable.read_end_gift_icon_1, R.drawable.read_end_gift_icon_2, R.drawable.read_end_gift_icon_3, R.drawable.read_end_gift_icon_4, R.drawable.read_end_gift_icon_5, R.drawable.read_end_gift_icon_4, R.drawable.read_end_gift_icon_4,
			R.drawable.read_end_gift_icon_4, R.drawable.read_end_gift_icon_4, R.drawable.read_end_gift_icon_4};
	public static int[] tipIconIds = {R.drawable.read_end_tip_icon_1, R.drawable.read_end_tip_icon_2, R.drawable.read_end_tip_icon_3, R.drawable.read_end_tip_icon_4, R.drawable.read_end_tip_icon_5, R.drawable.read_end_tip_icon_4, R.drawable.read_end_tip_icon_4,
			R.drawable.read_end_tip_icon_4, R.drawable.read_end_tip_icon_4, R.drawable.read_end_tip_icon_4};
	public static int[] commentIconIds = {R.drawable.read_end_comment_icon_1, R.drawable.read_end_comment_icon_2, R.drawable.read_end_comment_icon_3, R.drawable.read_end_comment_icon_4, R.drawable.read_end_comment_icon_5, R.drawable.read_end_comment_icon_4, R.drawable.read_end_comment_icon_4,
			R.drawable.read_end_comment_icon_4, R.drawable.read_end_comment_icon_4, R.drawable.read_end_comment_icon_4};

	/**
	 * Decorative corner bitmaps for background styles 7 to 10, plus the default, custom and
	 * bookmark bitmaps. Each getter decodes its bitmap on first use and decodes it again once the
	 * bitmap has been recycled.
	 */
	private Bitmap style7TopBitmap;
	private Bitmap style7BottomBitmap;
	private Bitmap style8TopBitmap;
	private Bitmap style8BottomBitmap;
	private Bitmap style9TopBitmap;
	private Bitmap style9BottomBitmap;
	private Bitmap style10TopBitmap;
	private Bitmap style10BottomBitmap;
	private Bitmap defaultBackgroundBitmap;
	private Bitmap customBackgroundBitmap;
	private Bitmap searchIconBitmap;

	/**
	 * Touch areas in screen pixels. drawEndPage, drawEndOfBookAd, drawBookRecommend,
	 * drawThoughtHint and drawSearchHighlight replace them with new RectF objects each time they
	 * draw, so they describe the layout drawn most recently and stay null until then.
	 */
	public RectF giftRect, tipRect, commentRect, backShelfRect, bookCityRect, shareRect;
	public RectF topLeftRect, topRightRect, midLeftRect, midRightRect, bottomLeftRect, bottomRightRect;
	public RectF bookInfoRect;
	public RectF highlightRect;
	public RectF spareRect;
	public RectF thoughtRect;
	public RectF footerRect1, footerRect2, footerRect3, footerRect4;
	public RectF bottomBarRect;

	public int fontFamily;
	public int readMode;

	public TextPaint titlePaint, subtitlePaint;
	public TextPaint contentPaint;
	public TextPaint bodyPaint, linePaint, chapterPaint, highlightPaint;
	public TextPaint bookNamePaint;
	public TextPaint titleTextPaint, subTextPaint, captionPaint, strokePaint;
	public TextPaint authorPaint;
	public TextPaint appNamePaint;

	View endPageView;
	int footerWidth;

	public Book bookInfo;
	public ReadLog chapter;
	protected PageListener listener;
	BookResponse recommendBook;
	boolean isSearchMode;

	/**
	 * Pixel sizes converted from dp in loadReaderSettings. horizontalMargin also depends on
	 * readMode, and topMargin grows on notched screens.
	 */
	public int horizontalMargin, topMargin, bottomMargin, paddingSmall, headerSpacing, footerSpacing, chapterEndSpacing, smallSpacing;
	public int coverTop;
	public int chineseMode;
	public int bodyTextSize, chapterTextSize, statusTextSize;
	/**
	 * Vertical rhythm used by both pagination and drawing. lineSpacingPx is chapterTextSize times
	 * the ratio chosen by fontFamily, paragraphExtra is half of chapterTextSize and is added after
	 * a paragraph's last line, and lineExtra is 0.3 of bodyTextSize and is added after each title
	 * line.
	 */
	public float lineSpacingPx, paragraphExtra, lineExtra;
	public int contentWidth, contentHeight;
	public boolean isNightMode;
	public int cachedBackgroundColor;

	/**
	 * currentPage is normally an element of pages. lastPage keeps the page shown before the latest
	 * turn, and syncCurrentPage restores it.
	 */
	public PageItem currentPage;
	public List<PageItem> pages;
	/**
	 * Set by loadNextChapterAsync to the next chapter's pages and by loadPrevChapter to the pages
	 * of the chapter being left.
	 */
	private List<PageItem> previousPages;
	private PageItem lastPage;
	private ReadSettings readSettings;
	private Subscription loadSubscription;

	private int screenWidth;
	private int screenHeight;
	private int batteryPercent;
	public int pageMode;
	/**
	 * startOffset is a character offset and pendingOffset a page index. loadPages uses each once
	 * to pick the page to show and then resets it (startOffset to 0, pendingOffset to -1).
	 */
	int startOffset;
	int pendingOffset;
	private String searchKeyword;
	Drawable iconDrawable1, iconDrawable2, iconDrawable3;

	/**
	 * loadState is 1 while the current chapter has no laid-out pages and 2 once loadChapterPages
	 * returned a list. consumeBackPress also handles a value of 3.
	 */
	protected int loadState = 1;
	protected int chapterIndex = 0;
	protected boolean isLoaded = false;
	private int lastChapterIndex = 0;
	/**
	 * Holds the dp value last returned by getPageMarginDp. It is overwritten each time that method
	 * runs.
	 */
	public int lineSpacingRaw = 24;
	public float lineSpacingRatio = 0.5F;
	public int backgroundIndex = 1;
	private int pendingPageIndexValue = -1;
	public boolean hasCustomBackground = false;
	public String backgroundPath = "";
	public List<BookResponse> recommendBooks = new ArrayList<>();
	public boolean showRecommend = false;
	public boolean unusedFlag = false;
	public boolean drawingEndPage = false;
	public boolean showEndAd = false;
	public boolean showThought = false;
	public boolean isCurPageShowAd = false;
	private final ReaderView readerView;
	LayoutInflater layoutInflater;

	/**
	 * Settings and paints are built here, but contentWidth and contentHeight stay 0 until
	 * setScreenSize runs, so pagination must wait for it.
	 */
	public PageRenderer(ReaderView view) {
		this.readerView = view;
		loadReaderSettings();
		applyPageMode();
		layoutInflater = LayoutInflater.from(App.getInstance().getApplicationContext());
	}

	/**
	 * Moves to the given page; when skipAds is set and that page is an empty ad page, moves one further.
	 */
	private boolean moveToPage(int index, boolean skipAds) {
		// getPage clamps the index to the last page, so asking for an index past the end lands on
		// the final page. Example: with 6 pages, moveToPage(7, false) shows page 5.
		PageItem page = currentPage = getPage(index);
		boolean adSkipped = true;
		// When an empty ad page is hit, the page after it is shown instead (again clamped), and
		// the method returns true to tell the caller a page was skipped.
		if (skipAds && page.isEmptyPage) {
			currentPage = getPage(index + 1);
		} else {
			adSkipped = false;
		}
		readerView.updatePage();
		return adSkipped;
	}

	/**
	 * endPageView is drawn straight onto a canvas without being attached to a window, so after
	 * changing texts and colours it must be measured and laid out by hand. Otherwise draw would
	 * use stale bounds.
	 */
	private void layoutEndPage() {
		int themeIdx = getThemeIndex();
		int textColor = App.getInstance().getResources().getColor(themeTextColors[themeIdx]);
		int lineColor = App.getInstance().getResources().getColor(themeTitleColors[themeIdx]);
		// The custom palette overrides the theme colours whether or not night mode is on.
		if (ReadColorTheme.getInstance().useCustom) {
			textColor = ReadColorTheme.getInstance().getFontColor();
			lineColor = ReadColorTheme.getInstance().getMidColor();
		}
		((TextView) endPageView.findViewById(R.id.tv_reward)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_reward_num)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_flower)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_flower_num)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_fans)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_fans_num)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_comment)).setTextColor(textColor);
		((TextView) endPageView.findViewById(R.id.tv_comment_num)).setTextColor(textColor);
		endPageView.findViewById(R.id.view1).setBackgroundColor(lineColor);
		endPageView.findViewById(R.id.view2).setBackgroundColor(lineColor);
		endPageView.findViewById(R.id.view3).setBackgroundColor(lineColor);
		// The counts come from preferences as ready-made display strings, and the defaults apply
		// when nothing is stored. They are only converted when chineseMode is 2.
		String commentsStr = PrefsManager.getInstance().getString3("comments_num", "0条");
		String fansStr = PrefsManager.getInstance().getString3("fans_num", "0个");
		String flowersStr = PrefsManager.getInstance().getString3("flower_num", "0朵");
		String tipsStr = PrefsManager.getInstance().getString3("reward_num", "0币");
		if (chineseMode == 2) {
			commentsStr = ChineseConverter.convert(commentsStr, false);
			fansStr = ChineseConverter.convert(fansStr, false);
			flowersStr = ChineseConverter.convert(flowersStr, false);
			tipsStr = ChineseConverter.convert(tipsStr, false);
		}
		((TextView) endPageView.findViewById(R.id.tv_comment_num)).setText(commentsStr);
		((TextView) endPageView.findViewById(R.id.tv_fans_num)).setText(fansStr);
		((TextView) endPageView.findViewById(R.id.tv_flower_num)).setText(flowersStr);
		((TextView) endPageView.findViewById(R.id.tv_reward_num)).setText(tipsStr);
		// The size is fixed at full screen width by 80dp, which matches the strip that
		// drawEndOfBookAd reserves at the bottom of the page.
		int w = View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80), View.MeasureSpec.EXACTLY);
		endPageView.measure(w, h);
		endPageView.layout(0, 0, DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80));
	}

	/**
	 * Returns null when there is no current page or it is already the last page of the chapter.
	 * turnToNextPage then loads the next chapter.
	 */
	private PageItem nextPageOf() {
		PageItem page = currentPage;
		if (page == null) return null;
		int nextIdx = page.index + 1;
		if (nextIdx >= pages.size()) return null;
		return pages.get(nextIdx);
	}

	/**
	 * Returns null for an empty list, which lets turnToPrevPage stop instead of throwing.
	 */
	private PageItem lastPageOf() {
		if (pages.isEmpty()) return null;
		int lastIdx = pages.size() - 1;
		return pages.get(lastIdx);
	}

	/**
	 * Returns null on the first page. An index past the end, as can happen after a re-layout
	 * shortened the list, is clamped to the last page.
	 */
	private PageItem prevPageOf() {
		PageItem page = currentPage;
		if (page == null) return null;
		int prevIdx = page.index - 1;
		if (prevIdx >= 0 && !pages.isEmpty()) {
			int idx = prevIdx >= pages.size() ? pages.size() - 1 : prevIdx;
			return pages.get(idx);
		}
		return null;
	}

	/**
	 * The paints are created once but recoloured on every call, because the theme or night mode
	 * may have changed since the previous end page was drawn.
	 */
	private void initTitlePaints() {
		if (titleTextPaint == null) {
			titleTextPaint = new TextPaint();
			titleTextPaint.setAntiAlias(true);
			titleTextPaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 16));
			titleTextPaint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.2f));
			titleTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			subTextPaint = new TextPaint();
			subTextPaint.setAntiAlias(true);
			subTextPaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 14));
			captionPaint = new TextPaint();
			captionPaint.setAntiAlias(true);
			captionPaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 12));
			strokePaint = new TextPaint();
			strokePaint.setAntiAlias(true);
			strokePaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 13));
			strokePaint.setStyle(Paint.Style.STROKE);
			new Paint();
		}
		// getThemeIndex also refreshes backgroundIndex and isNightMode from ReadSettings as a side
		// effect.
		int theme = getThemeIndex();
		titleTextPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		subTextPaint.setColor(App.getInstance().getResources().getColor(themeTitleColors[theme]));
		captionPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		strokePaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
	}

	/**
	 * Rebuilds every content paint and all dp-based metrics from ReadSettings. switchNightMode
	 * calls it again, so every paint object is replaced and typefaces are reapplied through
	 * applyFontTypeface at the end.
	 */
	private void loadReaderSettings() {
		readSettings = ReadSettings.getInstance();
		hasCustomBackground = readSettings.isLocalImageChosen();
		backgroundPath = readSettings.getLocalImagePath();
		fontFamily = readSettings.getLayoutType();
		readMode = readSettings.getLineType();
		chineseMode = readSettings.getChineseMode();
		backgroundIndex = readSettings.getBackgroundIndex();
		isNightMode = readSettings.isNightMode();
		statusTextSize = DensityUtils2.dpToPx(App.getInstance(), 12);
		int textSizeDp = readSettings.getTextSize();
		// bodyPaint draws chapter titles 6dp larger than the text that chapterPaint draws.
		// Example: a setting of 16 gives 22dp titles and 16dp text.
		bodyTextSize = DensityUtils2.dpToPx(App.getInstance(), textSizeDp + 6);
		chapterTextSize = DensityUtils2.dpToPx(App.getInstance(), textSizeDp);
		int theme;
		if (isNightMode) {
			theme = 5;
		} else {
			theme = backgroundIndex;
		}
		// Converts the 1-based style number to an array index. Night mode uses style 5, which
		// becomes index 4.
		theme--;
		contentPaint = new TextPaint();
		contentPaint.setAntiAlias(true);
		contentPaint.setTextSize(statusTextSize);
		contentPaint.setColor(App.getInstance().getResources().getColor(themeTitleColors[theme]));
		bodyPaint = new TextPaint();
		bodyPaint.setAntiAlias(true);
		bodyPaint.setTextSize(bodyTextSize);
		bodyPaint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.2f));
		bodyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bodyPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		linePaint = new TextPaint();
		linePaint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.5f));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(App.getInstance().getResources().getColor(themeLineColors[theme]));
		chapterPaint = new TextPaint();
		chapterPaint.setAntiAlias(true);
		chapterPaint.setTextSize(chapterTextSize);
		chapterPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		highlightPaint = new TextPaint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(App.getInstance().getResources().getColor(R.color.read_search_highlight));
		titlePaint = new TextPaint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(chapterTextSize);
		titlePaint.setColor(App.getInstance().getResources().getColor(R.color.read_theme1_header));
		subtitlePaint = new TextPaint();
		subtitlePaint.setAntiAlias(true);
		subtitlePaint.setColor(App.getInstance().getResources().getColor(R.color.read_theme1_tip));
		bookNamePaint = new TextPaint();
		bookNamePaint.setAntiAlias(true);
		bookNamePaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 24));
		bookNamePaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		bookNamePaint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.2f));
		bookNamePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		authorPaint = new TextPaint();
		authorPaint.setAntiAlias(true);
		authorPaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 16));
		authorPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		appNamePaint = new TextPaint();
		appNamePaint.setAntiAlias(true);
		appNamePaint.setTextSize(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 16));
		appNamePaint.setColor(App.getInstance().getResources().getColor(themeAccentColors[theme]));
		// The cover's book name starts a quarter of the way down the screen.
		coverTop = DensityUtils2.getScreenHeight(App.getInstance().getApplicationContext()) / 4;
		// The side margin depends on readMode: 12, 24 or 44 dp (see getPageMarginDp).
		horizontalMargin = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getPageMarginDp());
		bottomMargin = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 14);
		// Notched screens get a 28dp top margin so the chapter title clears the cutout. Other
		// screens use the same 14dp as the bottom.
		if (NotchUtils.hasNotch(App.getInstance().getApplicationContext())) {
			topMargin = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 28);
		} else {
			topMargin = bottomMargin;
		}
		paddingSmall = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 12);
		headerSpacing = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 18);
		footerSpacing = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20);
		chapterEndSpacing = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 24);
		smallSpacing = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 8);
		// Example: chapterTextSize 48px with fontFamily 3 (ratio 0.5) gives lineSpacingPx 24 and
		// paragraphExtra 24. A bodyTextSize of 66px gives lineExtra 19.8.
		lineExtra = bodyTextSize * 0.3f;
		lineSpacingPx = chapterTextSize * getLineSpacingRatio();
		paragraphExtra = chapterTextSize * 0.5f;

		// On the first call isLoaded is still false, so applyFontTypeface only sets typefaces and
		// does not re-lay out the chapter.
		applyFontTypeface(ChapterCache.getInstance().getFontId());
		ReadPageAdService.getBannerHeight();
		DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 60);
		ReadPageAdService.getSlotWidth();
		DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20);
		ReadPageAdService.getSlotWidth();
		DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 60);

		// Custom colours apply only in day mode. appNamePaint keeps the theme accent colour in
		// both cases.
		if (!isNightMode && ReadColorTheme.getInstance().useCustom) {
			contentPaint.setColor(ReadColorTheme.getInstance().getMidColor());
			bodyPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			linePaint.setColor(ReadColorTheme.getInstance().getLightColor());
			chapterPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			bookNamePaint.setColor(ReadColorTheme.getInstance().getFontColor());
			authorPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			appNamePaint.setColor(App.getInstance().getResources().getColor(themeAccentColors[theme]));
		}
	}

	/**
	 * Passes the persisted page-turn animation mode to the view when the renderer is created.
	 */
	private void applyPageMode() {
		readerView.setPageMode(ReadSettings.getInstance().getTurnMode());
	}

	/**
	 * Stops any preload still in flight. Without this, an old chapter's result could overwrite
	 * previousPages after the chapter has changed.
	 */
	private void cancelLoad() {
		Subscription subscription = this.loadSubscription;
		if (subscription != null && !subscription.isUnsubscribed()) {
			this.loadSubscription.unsubscribe();
		}
	}

	/**
	 * Page turns go ahead only in state 2. State 1 blocks them. State 3 is reset to 1, the view is
	 * redrawn, and the turn is still refused.
	 */
	private boolean consumeBackPress() {
		int state = loadState;
		if (state == 1) {
			return false;
		}
		if (state == 3) {
			loadState = 1;
			readerView.notifyPageChanged(false);
			return false;
		}
		return true;
	}

	/**
	 * Runs on the io scheduler chosen in loadNextChapterAsync, so loadChapterPages must not touch
	 * views.
	 */
	private void loadPagesAsync(int chapterIdx, SingleSubscriber<? super List<PageItem>> subscriber) {
		subscriber.onSuccess(loadChapterPages(chapterIdx));
	}

	/**
	 * Creates a fresh reading record for a book with no history, inserts it, and keeps it in the
	 * chapter field as a side effect. The timestamp is in seconds.
	 */
	private ReadLog buildChapter(String bookId) {
		Long userId = LongParseUtils.parseStringToLong(UserSessionUtils.getUserId());
		Long zero = 0L;
		Long one = 1L;
		ReadLog.insert(chapter = ReadLog.create(bookId, userId, zero, one, one, one, "0.0%", zero, "UTF-8", System.currentTimeMillis() / 1000L, "0.0%", ""));
		return chapter;
	}

	/**
	 * A null bookInfo only drops the bookId key. A JSONException is printed and the event is still
	 * logged with whatever was added.
	 */
	private void reportChapterRead(int chapterIdx) {
		JSONObject extra = new JSONObject();
		try {
			Book book = bookInfo;
			if (book != null) {
				extra.put("bookId", book.getBookId());
			}
			extra.put("chapterIndex", chapterIdx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "read", "native", "/reader", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), extra.toString());
	}

	/**
	 * Precedence: a custom image (plain colour before Lollipop), then the night colour, then the
	 * theme or custom colour, and the default bitmap only for style 1 on Lollipop or later. Styles
	 * 7 to 10 then get corner art, except when the custom palette is on.
	 */
	private void drawBackground(Canvas canvas) {
		if (hasCustomBackground && !TextUtils.isEmpty(backgroundPath)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				canvas.drawColor(getBackgroundColor());
			} else {
				canvas.drawBitmap(getCustomBackground(), null, new Rect(0, 0, screenWidth, screenHeight), null);
			}
			return;
		}
		// Index 4 is the same night theme that loadReaderSettings selects.
		if (isNightMode) {
			canvas.drawColor(App.getInstance().getResources().getColor(themeBackgroundColors[4]));
		} else {
			// Only style 1 without a custom palette uses the full-screen default bitmap. Every
			// other case fills with getBackgroundColor.
			if (backgroundIndex != 1) {
				canvas.drawColor(getBackgroundColor());
			} else if (ReadColorTheme.getInstance().useCustom) {
				canvas.drawColor(getBackgroundColor());
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				canvas.drawColor(getBackgroundColor());
			} else {
				canvas.drawBitmap(getDefaultBackground(), null, new Rect(0, 0, screenWidth, screenHeight), null);
			}
			// A custom palette suppresses the corner art, so only the colour fill remains.
			if (ReadColorTheme.getInstance().useCustom) {
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				switch (backgroundIndex) {
					case 7:
						// Top art is anchored to the top-right corner and bottom art to the
						// bottom-left corner, both at their decoded pixel size.
						canvas.drawBitmap(getStyle7TopBitmap(), null, new Rect(screenWidth - getStyle7TopBitmap().getWidth(), 0, screenWidth, getStyle7TopBitmap().getHeight()), null);
						canvas.drawBitmap(getStyle7BottomBitmap(), null, new Rect(0, screenHeight - getStyle7BottomBitmap().getHeight(), getStyle7BottomBitmap().getWidth(), screenHeight), null);
						break;
					case 8:
						canvas.drawBitmap(getStyle8TopBitmap(), null, new Rect(screenWidth - getStyle8TopBitmap().getWidth(), 0, screenWidth, getStyle8TopBitmap().getHeight()), null);
						canvas.drawBitmap(getStyle8BottomBitmap(), null, new Rect(0, screenHeight - getStyle8BottomBitmap().getHeight(), getStyle8BottomBitmap().getWidth(), screenHeight), null);
						break;
					case 9:
						canvas.drawBitmap(getStyle9TopBitmap(), null, new Rect(screenWidth - getStyle9TopBitmap().getWidth(), 0, screenWidth, getStyle9TopBitmap().getHeight()), null);
						canvas.drawBitmap(getStyle9BottomBitmap(), null, new Rect(0, screenHeight - getStyle9BottomBitmap().getHeight(), getStyle9BottomBitmap().getWidth(), screenHeight), null);
						break;
					case 10:
						canvas.drawBitmap(getStyle10TopBitmap(), null, new Rect(screenWidth - getStyle10TopBitmap().getWidth(), 0, screenWidth, getStyle10TopBitmap().getHeight()), null);
						canvas.drawBitmap(getStyle10BottomBitmap(), null, new Rect(0, screenHeight - getStyle10BottomBitmap().getHeight(), getStyle10BottomBitmap().getWidth(), screenHeight), null);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Records one promotion-book impression through two channels. JSON errors are ignored, so the
	 * events are sent even with an empty ext object.
	 */
	private static void reportPromotionView(String bookId) {
		JSONObject extra = new JSONObject();
		try {
			extra.put("bookId", bookId);
		} catch (Exception ignored) {
		}
		EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "view", "native", "/reader/promotionbook", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), extra.toString());
		HashMap<String, Object> analytics = new HashMap<>();
		JSONObject extJson = new JSONObject();
		try {
			extJson.put("bookId", bookId);
		} catch (JSONException ignored) {
		}
		// Fixed page and position codes identify the end-of-chapter promotion slot to
		// AnswerTracker.
		analytics.put("prepagecode", AnswerTracker.sLastPage);
		analytics.put("itemcode", "zlr190401");
		analytics.put("poscode", "zlr1904");
		analytics.put("ext", extJson.toString());
		analytics.put("scbookid", bookId);
		AnswerTracker.trackShow("zlr19", analytics);
	}

	/**
	 * Paints the end page onto the given bitmap, which drawPage passes as the view's background
	 * bitmap. drawingEndPage stays true until drawPage draws a non-end page.
	 */
	private void drawEndPage(Bitmap bitmap) {
		drawingEndPage = true;
		Canvas canvas = new Canvas(bitmap);
		drawBackground(canvas);
		canvas.save();
		initTitlePaints();
		// Vertical layout is built downward from 75dp. Each block's top is the previous top plus a
		// gap plus the full height of the previous font.
		float endTop = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 75);
		Book book = bookInfo;
		String endHintText;
		// The "still being written" hint is shown only when bookInfo is known and isFinished is 0.
		// A null book gets the finished text.
		if (book != null && book.getIsFinished().longValue() == 0L) {
			endHintText = "未完待续，作者奋力码字中...";
		} else {
			endHintText = "恭喜您，又读完一本哦";
		}
		// Centres the text within the content area. The baseline is the block top plus the ascent,
		// so the glyph tops sit exactly at endTop.
		canvas.drawText(endHintText, horizontalMargin + (int) ((contentWidth - titleTextPaint.measureText(endHintText)) / 2.0F), Math.abs(titleTextPaint.getFontMetrics().ascent) + endTop, titleTextPaint);
		// When ads are hidden, only the hint line is drawn and no touch areas are rebuilt, so the
		// gift, button and grid rects keep their previous values.
		if (AdUtils.getInstance().isAdHidden()) {
			return;
		}
		float donateTop = endTop + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10) + Math.abs(titleTextPaint.getFontMetrics().top - titleTextPaint.getFontMetrics().bottom);
		String donateText = "来给作者加个油吧";
		canvas.drawText(donateText, horizontalMargin + (int) ((contentWidth - subTextPaint.measureText(donateText)) / 2.0F), Math.abs(subTextPaint.getFontMetrics().ascent) + donateTop, subTextPaint);
		int themeIdx = getThemeIndex();
		float iconTop = donateTop + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 25) + Math.abs(subTextPaint.getFontMetrics().top - subTextPaint.getFontMetrics().bottom);
		// Splits the content width into three columns for gift, tip and comment. Example: 1080px
		// wide with 72px margins gives colW 312 and halfColW 156, so the gift icon is centred at x
		// 228.
		int colW = (screenWidth - horizontalMargin * 2) / 3;
		int halfColW = colW / 2;

		Drawable giftIcon = iconDrawable1 = getIconDrawable(giftIconIds[themeIdx]);
		// The drawable's bounds start at 0,0 (see getIconDrawable). The canvas is moved to the
		// icon's spot, the icon is drawn, and the move is undone so the next icon starts from the
		// same origin.
		canvas.translate(horizontalMargin + halfColW - giftIcon.getIntrinsicWidth() / 2, iconTop);
		iconDrawable1.draw(canvas);
		canvas.translate(-(horizontalMargin + halfColW - iconDrawable1.getIntrinsicWidth() / 2), -iconTop);
		giftRect = new RectF();
		// The touch area is 10dp wider than the icon on each side and extends 30dp below it, which
		// also covers the label.
		giftRect.left = horizontalMargin + halfColW - iconDrawable1.getIntrinsicWidth() / 2 - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10);
		giftRect.top = iconTop;
		giftRect.right = giftRect.left + iconDrawable1.getIntrinsicWidth() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20);
		giftRect.bottom = giftRect.top + iconDrawable1.getIntrinsicHeight() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 30);

		Drawable tipIcon = iconDrawable2 = getIconDrawable(tipIconIds[themeIdx]);
		canvas.translate(horizontalMargin + colW + halfColW - tipIcon.getIntrinsicWidth() / 2, iconTop);
		iconDrawable2.draw(canvas);
		canvas.translate(-(horizontalMargin + colW + halfColW - iconDrawable2.getIntrinsicWidth() / 2), -iconTop);
		tipRect = new RectF();
		tipRect.left = horizontalMargin + colW + halfColW - iconDrawable2.getIntrinsicWidth() / 2 - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10);
		tipRect.top = iconTop;
		tipRect.right = tipRect.left + iconDrawable2.getIntrinsicWidth() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20);
		tipRect.bottom = tipRect.top + iconDrawable2.getIntrinsicHeight() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 30);

		Drawable commentIcon = iconDrawable3 = getIconDrawable(commentIconIds[themeIdx]);
		canvas.translate(horizontalMargin + colW * 2 + halfColW - commentIcon.getIntrinsicWidth() / 2, iconTop);
		iconDrawable3.draw(canvas);
		canvas.translate(-(horizontalMargin + colW * 2 + halfColW - iconDrawable3.getIntrinsicWidth() / 2), -iconTop);
		commentRect = new RectF();
		commentRect.left = horizontalMargin + colW * 2 + halfColW - iconDrawable3.getIntrinsicWidth() / 2 - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10);
		commentRect.top = iconTop;
		commentRect.right = commentRect.left + iconDrawable3.getIntrinsicWidth() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20);
		commentRect.bottom = commentRect.top + iconDrawable3.getIntrinsicHeight() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 30);

		// Labels sit 8dp under the icons. The first icon's height is used for all three columns,
		// which assumes the icons are the same height.
		float labelY = iconTop + iconDrawable1.getIntrinsicHeight() + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 8) + Math.abs(captionPaint.getFontMetrics().top);
		int giftLabelX = horizontalMargin + halfColW;
		canvas.drawText("送花", giftLabelX - captionPaint.measureText("送花") / 2.0F, labelY, captionPaint);
		int tipLabelX = giftLabelX + colW;
		canvas.drawText("打赏", tipLabelX - captionPaint.measureText("打赏") / 2.0F, labelY, captionPaint);
		canvas.drawText("写评论", tipLabelX + colW - captionPaint.measureText("写评论") / 2.0F, labelY, captionPaint);

		try {
			// The recommended list is drawn just below the labels. Any error is swallowed so the
			// rest of the end page still draws. recommendBooks is overwritten even when the
			// manager returns null.
			if ((recommendBooks = BookEndPromotionManager.getInstance().loadEndBookList()) != null) {
				canvas.translate(0.0F, captionPaint.getTextSize() + labelY);
				BookEndPromotionManager.getInstance().bindBookList(recommendBooks);
				BookEndPromotionManager.getInstance().getBookListView().draw(canvas);
				canvas.translate(0.0F, -(captionPaint.getTextSize() + labelY));
			}
		} catch (Throwable ignored) {
		}

		// A 2-by-3 grid of 85dp rows for the recommended books. Only the touch areas are set here;
		// the list view above draws the content. The right column starts 5dp past the screen
		// centre.
		topLeftRect = new RectF();
		topLeftRect.left = horizontalMargin;
		topLeftRect.top = labelY + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 55) + captionPaint.getTextSize() * 2.0F;
		topLeftRect.right = screenWidth / 2.0F;
		topLeftRect.bottom = topLeftRect.top + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 85);
		topRightRect = new RectF();
		topRightRect.left = topLeftRect.right + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 5);
		topRightRect.top = topLeftRect.top;
		topRightRect.right = screenWidth - horizontalMargin;
		topRightRect.bottom = topRightRect.top + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 85);
		midLeftRect = new RectF();
		midLeftRect.left = topLeftRect.left;
		midLeftRect.top = topLeftRect.bottom;
		midLeftRect.right = topLeftRect.right;
		midLeftRect.bottom = midLeftRect.top + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 85);
		midRightRect = new RectF();
		midRightRect.left = topRightRect.left;
		midRightRect.top = topRightRect.bottom;
		midRightRect.right = topRightRect.right;
		midRightRect.bottom = midRightRect.top + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 85);
		bottomLeftRect = new RectF();
		bottomLeftRect.left = midLeftRect.left;
		bottomLeftRect.top = midLeftRect.bottom;
		bottomLeftRect.right = midLeftRect.right;
		bottomLeftRect.bottom = bottomLeftRect.top + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 85);
		bottomRightRect = new RectF();
		bottomRightRect.left = midRightRect.left;
		bottomRightRect.top = midRightRect.bottom;
		bottomRightRect.right = midRightRect.right;
		bottomRightRect.bottom = bottomRightRect.top + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 85);

		// Three bottom buttons of equal width with 10dp gaps, resting on the bottom margin. The
		// width is computed in integers before it becomes a float. Example: (1080 - 144 - 60) / 3
		// = 292.
		float rBtnRadius = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 4);
		float colWbtn = (screenWidth - horizontalMargin * 2 - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10) * 2) / 3;
		float rBtnHeight = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 30);
		int bookShelfBtnCenterX = (int) (horizontalMargin + colWbtn / 2.0F);

		backShelfRect = new RectF();
		backShelfRect.left = horizontalMargin;
		backShelfRect.top = screenHeight - bottomMargin - rBtnHeight;
		backShelfRect.right = backShelfRect.left + colWbtn;
		backShelfRect.bottom = screenHeight - bottomMargin;
		float backShelfCenterX = bookShelfBtnCenterX;
		float backShelfTextX = backShelfCenterX - captionPaint.measureText("返回书架") / 2.0F;
		// Puts the caption baseline near the vertical centre of the 30dp button. halfBtnHeight is
		// added at the draw call.
		float btnTextBase = backShelfRect.top - Math.abs(captionPaint.descent()) + captionPaint.getTextSize() / 2.0F;
		float halfBtnHeight = rBtnHeight / 2.0F;
		canvas.drawText("返回书架", backShelfTextX, btnTextBase + halfBtnHeight, captionPaint);
		canvas.drawRoundRect(backShelfRect, rBtnRadius, rBtnRadius, strokePaint);

		bookCityRect = new RectF();
		bookCityRect.left = backShelfRect.left + colWbtn + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10);
		bookCityRect.top = screenHeight - bottomMargin - rBtnHeight;
		bookCityRect.right = bookCityRect.left + colWbtn;
		bookCityRect.bottom = screenHeight - bottomMargin;
		// Each next button centre is one button width plus one 10dp gap to the right of the
		// previous centre.
		float bookCityCenterX = (int) (backShelfCenterX + (DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10) + colWbtn));
		canvas.drawText("书城看看", bookCityCenterX - captionPaint.measureText("书城看看") / 2.0F,
				backShelfRect.top - Math.abs(captionPaint.descent()) + captionPaint.getTextSize() / 2.0F + halfBtnHeight, captionPaint);
		canvas.drawRoundRect(bookCityRect, rBtnRadius, rBtnRadius, strokePaint);

		shareRect = new RectF();
		shareRect.left = bookCityRect.left + colWbtn + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10);
		shareRect.top = screenHeight - bottomMargin - rBtnHeight;
		shareRect.right = shareRect.left + colWbtn;
		shareRect.bottom = screenHeight - bottomMargin;
		canvas.drawText("分享书籍",
				(int) (bookCityCenterX + (colWbtn + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 10)))
						- captionPaint.measureText("分享书籍") / 2.0F,
				backShelfRect.top - Math.abs(captionPaint.descent()) + captionPaint.getTextSize() / 2.0F + halfBtnHeight, captionPaint);
		canvas.drawRoundRect(shareRect, rBtnRadius, rBtnRadius, strokePaint);
		canvas.restore();

		// Reports the ids of the recommended books shown on this end page, in list order.
		List<BookResponse> books = recommendBooks;
		if (books != null && !books.isEmpty()) {
			String[] scbookids = new String[recommendBooks.size()];
			for (int i = 0; i < recommendBooks.size(); i++) {
				scbookids[i] = recommendBooks.get(i).getBookId();
			}
			ReportUtils.reportEvent("/reader/backcover", "related_books", ReportUtils.toBookIdsJson(scbookids));
		}
	}

	/**
	 * Draws the 80dp footer view at the bottom of the page and splits its width into four equal
	 * touch areas that start at the left margin.
	 */
	private void drawEndOfBookAd(Canvas canvas, Book bookInfoItem) {
		if (AdUtils.getInstance().isAdHidden()) {
			return;
		}
		canvas.save();
		canvas.translate(0.0F, screenHeight - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80));
		showEndAd = true;
		getEndPageView().draw(canvas);
		canvas.restore();
		// Computed only while it is still 0, so later screen size changes keep the first width.
		if (footerWidth == 0) {
			footerWidth = (screenWidth - horizontalMargin * 2) / 4;
		}
		footerRect1 = new RectF();
		footerRect1.left = horizontalMargin;
		footerRect1.top = screenHeight - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80);
		footerRect1.right = footerRect1.left + footerWidth;
		footerRect1.bottom = screenHeight;
		footerRect2 = new RectF();
		footerRect2.left = footerRect1.right;
		footerRect2.top = footerRect1.top;
		footerRect2.right = footerRect2.left + footerWidth;
		footerRect2.bottom = screenHeight;
		footerRect3 = new RectF();
		footerRect3.left = footerRect2.right;
		footerRect3.top = footerRect1.top;
		footerRect3.right = footerRect3.left + footerWidth;
		footerRect3.bottom = screenHeight;
		footerRect4 = new RectF();
		footerRect4.left = footerRect3.right;
		footerRect4.top = footerRect1.top;
		footerRect4.right = footerRect4.left + footerWidth;
		footerRect4.bottom = screenHeight;
	}

	/**
	 * Cover page: background goes to the background bitmap, book name, author and app name to the page canvas.
	 */
	private void drawCoverPage(Canvas canvas) {
		// Needs the background bitmap. The background is painted there, while name, author, app
		// name and font sample go onto the page canvas.
		if (readerView.getBgBitmap() == null) {
			return;
		}
		drawBackground(new Canvas(readerView.getBgBitmap()));
		int startY = coverTop;
		// 书名
		String bookName = bookInfo.name();
		if (chineseMode == 2) {
			bookName = ChineseConverter.convert(bookName, false);
		}
		// The book name wraps within the screen width minus 80dp on each side. Centring below
		// still uses contentWidth.
		int maxWidth = screenWidth - DensityUtils2.dpToPx(App.getInstance(), 80) * 2;
		float lineHeight = Math.abs(bookNamePaint.getFontMetrics().top - bookNamePaint.getFontMetrics().bottom) * 1.2f;
		List<String> bookNameLines = new ArrayList<>();
		int n = 1;
		while (!TextUtils.isEmpty(bookName)) {
			int charLength = bookNamePaint.breakText(bookName, true, maxWidth, null);
			bookNameLines.add(bookName.substring(0, charLength));
			bookName = bookName.substring(charLength);
			if (TextUtils.isEmpty(bookName) || ++n > 3) {
				break;
			}
		}
		for (int i = 0; i < bookNameLines.size(); i++) {
			int startX = horizontalMargin + (int) ((contentWidth - bookNamePaint.measureText(bookNameLines.get(i))) / 2.0F);
			// Lines are spaced 1.2 times the font height and start at coverTop as their baseline.
			canvas.drawText(bookNameLines.get(i), startX, (int) (i * lineHeight) + startY, bookNamePaint);
		}
		// 作者
		int startX1 = (screenWidth - (int) authorPaint.measureText(bookInfo.getAuthor())) / 2;
		// The author line goes below the last name line plus 20dp, with its ascent added so the
		// gap is measured to the glyph tops.
		int startY1 = (int) (startY + (lineHeight * (bookNameLines.size() - 1) + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20)
				+ Math.abs(authorPaint.getFontMetrics().ascent)));
		String authorName = bookInfo.getAuthor();
		canvas.drawText(chineseMode == 2 ? ChineseConverter.convert(authorName, false) : authorName, startX1, startY1, authorPaint);
		int startX2 = (screenWidth - (int) appNamePaint.measureText(App.getInstance().getApplicationContext().getResources()
				.getString(com.dorrezo.m.thirdloginshare.R.string.app_name))) / 2;
		// The app name baseline is 30dp above the bottom edge (20dp here plus 10dp at the draw
		// call).
		int startY2 = screenHeight - DensityUtils2.dpToPx(App.getInstance(), 20);
		String appName = App.getInstance().getApplicationContext().getResources()
				.getString(com.dorrezo.m.thirdloginshare.R.string.app_name);
		canvas.drawText(chineseMode == 2 ? ChineseConverter.convert(appName, false) : appName, startX2, startY2 - DensityUtils2.dpToPx(App.getInstance(), 10), appNamePaint);
		// font sample image for the selected font
		int fontImageId = ChapterCache.getInstance().getFontId() == 1 ? R.drawable.font_sample_1
				: ChapterCache.getInstance().getFontId() == 2 ? R.drawable.font_sample_2
				: ChapterCache.getInstance().getFontId() == 3 ? R.drawable.font_sample_3
				: ChapterCache.getInstance().getFontId() == 4 ? R.drawable.font_sample_4 : R.drawable.font_sample_default;
		// Fonts 1 to 4 have their own sample image and any other id uses the default. Night mode
		// always uses the default. The image is centred 40dp above the bottom.
		int id = !isNightMode ? fontImageId : R.drawable.font_sample_default;
		Bitmap bitmap = BitmapUtils.loadBitmap(App.getInstance().getApplicationContext(), id);
		canvas.drawBitmap(bitmap, (screenWidth - bitmap.getWidth()) / 2, screenHeight - DensityUtils2.dpToPx(App.getInstance(), 40) - bitmap.getHeight(),
				null);
	}

	/**
	 * Draws the promoted book below the chapter text at curHeight. When ads are hidden it returns
	 * before touching bookInfoRect or showRecommend.
	 */
	private void drawBookRecommend(Canvas canvas, String bookId, float curHeight) {
		if (AdUtils.getInstance().isAdHidden()) {
			return;
		}
		canvas.save();
		// The view is fetched, bound and drawn inside a try so a failing binding cannot stop the
		// page from drawing.
		if ((this.recommendBook = BookEndPromotionManager.getInstance().getPromotionBook()) != null) {
			canvas.translate(0.0F, curHeight);
			showRecommend = true;
			try {
				BookEndPromotionManager.getInstance().getBottomView();
				BookEndPromotionManager.getInstance().bindBottomView(this.recommendBook);
				BookEndPromotionManager.getInstance().getBottomView().draw(canvas);
			} catch (Throwable ignored) {
			}
		}
		canvas.restore();
		// The 110dp touch area is rebuilt even when there is no promotion book, and the impression
		// is reported only when one exists.
		bookInfoRect = new RectF();
		bookInfoRect.left = horizontalMargin;
		bookInfoRect.top = curHeight;
		bookInfoRect.right = screenWidth - horizontalMargin;
		bookInfoRect.bottom = curHeight + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 110);
		BookResponse book = this.recommendBook;
		if (book != null) {
			showRecommend = true;
			reportPromotionView(book.getBookId());
		}
	}

	/**
	 * Preloads the pages of the next chapter into previousPages.
	 */
	private void loadNextChapterAsync() {
		// Only preloads while a later chapter exists by this count. Nothing is read from disk at
		// the last chapter.
		if (chapterIndex + 1 >= bookInfo.getChapterCount()) {
			return;
		}
		int next = chapterIndex + 1;
		// Only one preload runs at a time. Work runs on io, results arrive on the main thread, and
		// errors are ignored so previousPages keeps its old value.
		cancelLoad();
		loadSubscription = Single.<List<PageItem>>create(subscriber -> loadPagesAsync(next, subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<PageItem>>() {
					@Override
					public void onNext(List<PageItem> items) {
						// Single delivers exactly one list, or null when loadChapterPages has no
						// content.
						PageRenderer.this.previousPages = items;
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}
				});
	}

	/**
	 * Shows the thought count for the current chapter in a 60dp strip at the bottom.
	 * App.bookThought is keyed by the chapter index as a string.
	 */
	private void drawThoughtHint(Canvas canvas) {
		if (AdUtils.getInstance().isAdHidden()) {
			return;
		}
		// Nothing is drawn, and showThought is left unchanged here, when the chapter's list is
		// missing or empty.
		if (App.bookThought.get("" + chapterIndex) != null && !App.bookThought.get("" + chapterIndex).isEmpty()) {
			showThought = true;
			canvas.save();
			canvas.translate(0.0F, screenHeight - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 60));
			// A new view is inflated on every draw and measured and laid out by hand because it is
			// never attached to a window.
			View thoughtHint = layoutInflater.inflate(R.layout.view_thought_hint, null);
			String countStr = App.bookThought.get("" + chapterIndex).size() + "个想法";
			String countText = chineseMode == 2 ? ChineseConverter.convert(countStr, false) : countStr;
			((TextView) thoughtHint.findViewById(R.id.tv_thought_count)).setText(countText);
			thoughtHint.measure(View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 60), View.MeasureSpec.EXACTLY));
			thoughtHint.layout(0, 0, DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()),
					DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 60));
			thoughtHint.draw(canvas);
			canvas.restore();
			thoughtRect = new RectF();
			// The touch area is 100dp wide, centred, and covers only the lowest 30dp of the strip.
			thoughtRect.left = screenWidth / 2 - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 50);
			thoughtRect.top = screenHeight - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 30);
			thoughtRect.right = screenWidth / 2 + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 50);
			thoughtRect.bottom = screenHeight;
		}
	}

	/**
	 * Finds the page whose inclusive offset range holds offset. The last match wins, and 0 is
	 * returned when none matches. Ad pages copy the range of the page that follows them, so the
	 * later, real page is chosen. Example: ranges 1-120, ad 121-250 and 121-250: offset 130
	 * returns index 2.
	 */
	int findPageIndex(int offset) {
		int pendingIndex = 0;
		for (int i = 0; i < pages.size(); i++) {
			if (offset >= pages.get(i).startOffset && offset <= pages.get(i).endOffset) {
				pendingIndex = i;
			}
		}
		return pendingIndex;
	}

	/**
	 * Sets the typeface on the three text paints. A loaded chapter is laid out again because glyph
	 * widths change line breaks.
	 */
	public void applyFontTypeface(int fontId) {
		Typeface tf = ChapterCache.getInstance().loadTypeface(fontId);
		bodyPaint.setTypeface(tf);
		chapterPaint.setTypeface(tf);
		titlePaint.setTypeface(tf);
		// Re-layout happens only in state 2. If the chapter now has fewer pages, the page number
		// is clamped to the last page.
		if (isLoaded && currentPage != null) {
			if (loadState == 2) {
				List<PageItem> list = pages = loadChapterPages(chapterIndex);
				if (currentPage.index >= list.size()) {
					currentPage.index = pages.size() - 1;
				}
			}
			currentPage = getPage(currentPage.index);
			readerView.updatePage();
		}
	}

	/**
	 * 0 means "not cached", so a cleared cache reloads the theme colour. The custom palette colour
	 * replaces the cache on every call, so callers reset the cache to 0 when the palette or theme
	 * changes.
	 */
	public int getBackgroundColor() {
		if (cachedBackgroundColor == 0) {
			cachedBackgroundColor = App.getInstance().getResources().getColor(themeBackgroundColors[backgroundIndex - 1]);
		}
		// Also true in night mode, but drawBackground picks the night colour before it ever asks
		// for this one.
		if (ReadColorTheme.getInstance().useCustom) {
			cachedBackgroundColor = ReadColorTheme.getInstance().getBackgroundColor();
		}
		return cachedBackgroundColor;
	}

	/**
	 * Dropping the cached bitmap makes getCustomBackground decode the new path on the next draw.
	 */
	public void setBackgroundImage(String backgroundPath) {
		this.backgroundPath = backgroundPath;
		customBackgroundBitmap = null;
		refreshPage();
	}

	/**
	 * Reads the latest style and night flag from ReadSettings and stores both in this object
	 * before mapping them to a 0-based theme index.
	 */
	public int getThemeIndex() {
		backgroundIndex = ReadSettings.getInstance().getBackgroundIndex();
		int theme;
		if (isNightMode = ReadSettings.getInstance().isNightMode()) {
			theme = 5;
		} else {
			theme = backgroundIndex;
		}
		theme--;
		return theme;
	}

	public void setOnChapterDownloadListener(PageListener pageListener) {
		listener = pageListener;
	}

	/**
	 * Maps the layout type (1 to 5) to a line-spacing ratio of 0.2, 0.4, 0.5, 0.8 or 1.0, with 0.5
	 * for any other value. The result is stored in lineSpacingRatio.
	 */
	public float getLineSpacingRatio() {
		switch (fontFamily) {
			case 1:
				lineSpacingRatio = 0.2f;
				break;
			case 2:
				lineSpacingRatio = 0.4f;
				break;
			case 3:
				lineSpacingRatio = 0.5f;
				break;
			case 4:
				lineSpacingRatio = 0.8f;
				break;
			case 5:
				lineSpacingRatio = 1.0f;
				break;
			default:
				lineSpacingRatio = 0.5f;
				break;
		}
		return lineSpacingRatio;
	}

	/**
	 * Applies the mode to the view, persists it, and redraws.
	 */
	public void setPageModeAndSave(int pageMode) {
		this.pageMode = pageMode;
		readerView.setPageMode(pageMode);
		readSettings.setTurnMode(this.pageMode);
		readerView.notifyPageChanged(false);
	}

	/**
	 * The footer view is inflated and measured once, then re-texted and recoloured on every call
	 * so that mode and theme changes show up.
	 */
	public View getEndPageView() {
		if (endPageView == null) {
			endPageView = LayoutInflater.from(App.getInstance().getApplicationContext()).inflate(R.layout.view_read_end_page, null);
			int w = View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY);
			int h = View.MeasureSpec.makeMeasureSpec(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80), View.MeasureSpec.EXACTLY);
			endPageView.measure(w, h);
			endPageView.layout(0, 0, DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80));
		}
		// The ad-income line stays in the layout (INVISIBLE rather than GONE), so the other views
		// do not move when it is hidden.
		if (DeviceUtils.shouldShowAdIncomeTip()) {
			endPageView.findViewById(R.id.tv_ad_info).setVisibility(View.VISIBLE);
		} else {
			endPageView.findViewById(R.id.tv_ad_info).setVisibility(View.INVISIBLE);
		}
		String tipsBottom = "广告收入用于支付作者稿费";
		String tipsLabel = "打赏";
		String sendLabel = "送花";
		String fansLabel = "粉丝";
		String commentLabel = "评论";
		if (chineseMode == 2) {
			tipsBottom = ChineseConverter.convert("广告收入用于支付作者稿费", false);
			tipsLabel = ChineseConverter.convert("打赏", false);
			sendLabel = ChineseConverter.convert("送花", false);
			fansLabel = ChineseConverter.convert("粉丝", false);
			commentLabel = ChineseConverter.convert("评论", false);
		}
		((TextView) endPageView.findViewById(R.id.tv_ad_info)).setText(tipsBottom);
		((TextView) endPageView.findViewById(R.id.tv_reward)).setText(tipsLabel);
		((TextView) endPageView.findViewById(R.id.tv_flower)).setText(sendLabel);
		((TextView) endPageView.findViewById(R.id.tv_fans)).setText(fansLabel);
		((TextView) endPageView.findViewById(R.id.tv_comment)).setText(commentLabel);
		// Applies theme colours and remeasures after the texts changed.
		layoutEndPage();
		return endPageView;
	}

	/**
	 * Switches to a preset style. It clears the local-image choice both here and in ReadSettings,
	 * then recolours every content paint.
	 */
	public void applyTheme() {
		hasCustomBackground = false;
		// Persisting false keeps a later loadReaderSettings or refreshTheme from switching the
		// image background back on.
		ReadSettings.getInstance().setLocalImageChosen(false);
		backgroundIndex = ReadSettings.getInstance().getBackgroundIndex();
		int idx;
		if (isNightMode = ReadSettings.getInstance().isNightMode()) {
			idx = 5;
		} else {
			idx = backgroundIndex;
		}
		idx--;
		contentPaint.setColor(App.getInstance().getResources().getColor(themeTitleColors[idx]));
		bodyPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[idx]));
		linePaint.setColor(App.getInstance().getResources().getColor(themeLineColors[idx]));
		chapterPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[idx]));
		bookNamePaint.setColor(App.getInstance().getResources().getColor(themeTextColors[idx]));
		authorPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[idx]));
		appNamePaint.setColor(App.getInstance().getResources().getColor(themeAccentColors[idx]));
		if (!isNightMode && ReadColorTheme.getInstance().useCustom) {
			contentPaint.setColor(ReadColorTheme.getInstance().getMidColor());
			bodyPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			linePaint.setColor(ReadColorTheme.getInstance().getLightColor());
			chapterPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			bookNamePaint.setColor(ReadColorTheme.getInstance().getFontColor());
			authorPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			appNamePaint.setColor(App.getInstance().getResources().getColor(themeAccentColors[idx]));
		}
		// Resetting the cache makes getBackgroundColor read the new style's colour.
		cachedBackgroundColor = 0;
		readerView.updatePage();
	}

	/**
	 * Returns 1 when no page is shown, matching the 1-based first offset that paginateText gives
	 * to page starts.
	 */
	public int getStartCharPos() {
		PageItem page = currentPage;
		if (page != null) {
			return page.startOffset;
		}
		return 1;
	}

	/**
	 * Ignored until a chapter has been loaded. The loaded state also guarantees currentPage is
	 * set, which the index clamp below relies on.
	 */
	public void setTextSize(int fontSize) {
		if (!isLoaded) {
			return;
		}
		// The layout and line type can change together with the size, so all three settings are
		// re-read before the metrics are recomputed.
		fontFamily = readSettings.getLayoutType();
		readMode = readSettings.getLineType();
		chineseMode = readSettings.getChineseMode();
		bodyTextSize = DensityUtils2.dpToPx(App.getInstance(), fontSize + 6);
		chapterTextSize = DensityUtils2.dpToPx(App.getInstance(), fontSize);
		int margin = horizontalMargin = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getPageMarginDp());
		contentWidth = screenWidth - margin * 2;
		contentPaint.setTextSize(statusTextSize);
		bodyPaint.setTextSize(bodyTextSize);
		chapterPaint.setTextSize(chapterTextSize);
		titlePaint.setTextSize(chapterTextSize);
		lineExtra = bodyTextSize * 0.3f;
		lineSpacingPx = chapterTextSize * getLineSpacingRatio();
		paragraphExtra = chapterTextSize * 0.5f;
		// Only a laid-out chapter is paginated again. A shrunken page list clamps the reader to
		// the new last page.
		if (loadState == 2) {
			List<PageItem> list = loadChapterPages(chapterIndex);
			pages = list;
			if (list != null && currentPage.index >= list.size()) {
				currentPage.index = pages.size() - 1;
			}
		}
		currentPage = getPage(currentPage.index);
		refreshPage();
	}

	public int getEndCharPos() {
		PageItem page = currentPage;
		if (page != null) {
			return page.endOffset;
		}
		return 1;
	}

	public void openChapter(int chapterIdx) {
		resetPosition(chapterIdx, 0, -1);
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * Prepares a jump: state 1 blocks page turns until loadPages finishes, and any preload is
	 * cancelled.
	 */
	public void resetPosition(int chapterIdx, int offset, int pendingOff) {
		pendingOffset = pendingOff;
		startOffset = offset;
		loadState = 1;
		chapterIndex = chapterIdx;
		cancelLoad();
		PageItem page = currentPage;
		// currentPage is also an element of the old pages list, so this resets that page's index
		// in place.
		if (page != null) {
			page.index = 0;
		}
	}

	public Bitmap getCurrentBitmap() {
		return readerView.getNextPage();
	}

	public void openChapterAt(int chapterIdx, int offset) {
		jumpToPosition(chapterIdx, offset, -1);
	}

	/**
	 * Indexes past the end are clamped to the last page. An empty list makes this call
	 * pages.get(-1) and throw, and a negative number throws too.
	 */
	PageItem getPage(int number) {
		int index = number >= pages.size() ? pages.size() - 1 : number;
		return pages.get(index);
	}

	/**
	 * Character and page targets are stored before loadPages reads them to choose the page.
	 */
	public void jumpToPosition(int chapterIdx, int offset, int pendingOff) {
		resetPosition(chapterIdx, offset, pendingOff);
		loadPages();
	}

	/**
	 * Returns the current page's lines joined without separators, or an empty string on the cover
	 * (chapter 0).
	 */
	public String getPageText() {
		StringBuilder stringBuilder = new StringBuilder();
		if (chapterIndex != 0) {
			PageItem page = currentPage;
			if (page != null && page.lines != null) {
				for (int i = 0; i < currentPage.lines.size(); i++) {
					stringBuilder.append(currentPage.lines.get(i));
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns 1 when nothing is laid out yet.
	 */
	public int getPageCount() {
		List<PageItem> list = pages;
		if (list != null) {
			return list.size();
		}
		return 1;
	}

	/**
	 * Splits the pages of the chapter into paragraphs for speech playback.
	 */
	public ChapterLayout getChapterLayout() {
		// Rebuilds paragraphs from the "A"/"B" line markers. Each finished paragraph gets a
		// numbered SpeechLine holding the line indexes on its page and its character range, and
		// texts maps that number to the paragraph text. Returns null when nothing is laid out.
		ChapterLayout chapterLayout;
		if (pages != null) {
			chapterLayout = new ChapterLayout();
			chapterLayout.pageCount = pages.size();
			bookInfo.getBookId();
			String.valueOf(getChapterIndex());
			List<ChapterLayout.PageData> pageDatas = new ArrayList<>();
			List<Integer> lineGroup = new ArrayList<>();
			StringBuilder speechBuilder = new StringBuilder();
			Map<String, String> speechTextMap = new HashMap<>();
			// charIndex counts characters of the open paragraph, and startIndex is where the part
			// on the current page begins. Both reset when a "B" line closes the paragraph.
			int globalSpeechIndex = 0;
			int charIndex = 0;
			int startIndex = 0;
			for (int i = 0; i < pages.size(); i++) {
				ChapterLayout.PageData pageData = new ChapterLayout.PageData();
				String.valueOf(i + 1);
				ChapterContent chapterContent = new ChapterContent();
				chapterContent.setLines(pages.get(i).lines);
				chapterContent.setMarks(pages.get(i).lineTypes);
				chapterContent.setHeights(pages.get(i).letterSpacings);
				chapterContent.setCount(pages.get(i).titleLineCount);
				pageData.content = chapterContent;
				pageDatas.add(pageData);
				List<SpeechLine> speechLineList = new ArrayList<>();
				if (pages.get(i).lines != null) {
					for (int lineIndex = 0; lineIndex < pages.get(i).lines.size(); lineIndex++) {
						String lineText = pages.get(i).lines.get(lineIndex);
						// Removes the two ideographic spaces that paginateText puts before every
						// paragraph, so speech does not read the indent.
						if (lineText.startsWith("\u3000\u3000")) {
							lineText = lineText.substring(2);
						}
						if (!TextUtils.isEmpty(lineText)) {
							speechBuilder.append(lineText);
							lineGroup.add(Integer.valueOf(lineIndex));
							charIndex += lineText.length();
							// "B" marks a paragraph's last line. Example: 20 characters on one
							// page and 10 on the next give SpeechLines with range 0, index 20 and
							// then range 20, index 30, both under one id whose text holds all 30
							// characters.
							if ("B".equals(pages.get(i).lineTypes.get(lineIndex))) {
								SpeechLine speechLine = new SpeechLine();
								speechLine.lineId = String.valueOf(globalSpeechIndex);
								for (int index = 0; index < lineGroup.size(); index++) {
									speechLine.highlightedIndexes.add(lineGroup.get(index));
								}
								speechLine.range = startIndex;
								speechLine.index = charIndex;
								speechLineList.add(speechLine);
								speechTextMap.put(String.valueOf(globalSpeechIndex), speechBuilder.toString());
								globalSpeechIndex++;
								speechBuilder.setLength(0);
								lineGroup.clear();
								charIndex = 0;
								startIndex = 0;
							}
						}
					}
					// paragraph continues on the next page
					if (charIndex != 0) {
						// The paragraph runs past this page. A partial SpeechLine with the same id
						// is added, and the text builder is kept so the paragraph's full text is
						// stored once it ends.
						SpeechLine speechLine = new SpeechLine();
						speechLine.lineId = String.valueOf(globalSpeechIndex);
						for (int index = 0; index < lineGroup.size(); index++) {
							speechLine.highlightedIndexes.add(lineGroup.get(index));
						}
						speechLine.range = startIndex;
						speechLine.index = charIndex;
						speechLineList.add(speechLine);
						lineGroup.clear();
						startIndex = charIndex;
					}
					chapterLayout.speechLines.add(speechLineList);
				}
			}
			chapterLayout.texts.putAll(speechTextMap);
			chapterLayout.pages.addAll(pageDatas);
		} else {
			chapterLayout = null;
		}
		return chapterLayout;
	}

	/**
	 * Advances while another page exists in this chapter. An empty ad page is skipped, and the
	 * result is moveToPage's skip flag.
	 */
	public boolean speakNextPage() {
		PageItem page = currentPage;
		if (page != null && page.index + 1 < pages.size()) {
			return moveToPage(currentPage.index + 1, true);
		}
		return false;
	}

	/**
	 * Maps readMode to the side margin in dp: 1 gives 12, 2 gives 24, 3 gives 44, and anything
	 * else gives 24.
	 */
	public int getPageMarginDp() {
		switch (readMode) {
			case 1:
				lineSpacingRaw = 12;
				break;
			case 2:
				lineSpacingRaw = 24;
				break;
			case 3:
				lineSpacingRaw = 44;
				break;
			default:
				lineSpacingRaw = 24;
				break;
		}
		return lineSpacingRaw;
	}

	public int getPendingPageIndexValue() {
		return pendingPageIndexValue;
	}

	/**
	 * Forces day mode, also in ReadSettings, then recolours from the chosen style. A custom
	 * palette overrides every paint except appNamePaint.
	 */
	public void refreshTheme() {
		hasCustomBackground = ReadSettings.getInstance().isLocalImageChosen();
		backgroundIndex = ReadSettings.getInstance().getBackgroundIndex();
		if (isNightMode) {
			isNightMode = false;
			ReadSettings.getInstance().setNightMode(false);
		}
		// Night mode is off at this point, so the theme comes straight from backgroundIndex.
		int theme = backgroundIndex - 1;
		contentPaint.setColor(App.getInstance().getResources().getColor(themeTitleColors[theme]));
		bodyPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		linePaint.setColor(App.getInstance().getResources().getColor(themeLineColors[theme]));
		chapterPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		bookNamePaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		authorPaint.setColor(App.getInstance().getResources().getColor(themeTextColors[theme]));
		appNamePaint.setColor(App.getInstance().getResources().getColor(themeAccentColors[theme]));
		cachedBackgroundColor = 0;
		if (!isNightMode && ReadColorTheme.getInstance().useCustom) {
			contentPaint.setColor(ReadColorTheme.getInstance().getMidColor());
			bodyPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			linePaint.setColor(ReadColorTheme.getInstance().getLightColor());
			chapterPaint.setColor(ReadColorTheme.getInstance().getFontColor());
			bookNamePaint.setColor(ReadColorTheme.getInstance().getFontColor());
			authorPaint.setColor(ReadColorTheme.getInstance().getFontColor());
		}
	}

	/**
	 * Decodes the image scaled down to the screen size, so setScreenSize must have run first. It
	 * is decoded again after recycling or after setBackgroundImage cleared it.
	 */
	public Bitmap getCustomBackground() {
		Bitmap bitmap = this.customBackgroundBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			this.customBackgroundBitmap = BitmapUtils2.decodeSampledBitmap(backgroundPath, screenWidth, screenHeight);
		}
		return this.customBackgroundBitmap;
	}

	/**
	 * Bookmark marker drawn at the top-right of pages that hold a bookmark.
	 */
	public Bitmap getSearchIcon() {
		Bitmap bitmap = this.searchIconBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			this.searchIconBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.read_mark);
		}
		return this.searchIconBitmap;
	}

	public Bitmap getDefaultBackground() {
		Bitmap bitmap = this.defaultBackgroundBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			this.defaultBackgroundBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.style_bg_yellow);
		}
		return this.defaultBackgroundBitmap;
	}

	/**
	 * Falls back to the page number saved in the reading record before any page is shown.
	 */
	public int getPageIndex() {
		PageItem page = currentPage;
		if (page != null) {
			return page.index;
		}
		return NumberUtils.toInt(chapter.getPageNum());
	}

	public BookResponse getPromotionBook() {
		return recommendBook;
	}

	/**
	 * Uses the first stored record for this book and user, or creates and inserts a new one.
	 */
	public ReadLog getReadLog(String bookId) {
		List<ReadLog> chapters = ReadLog.getByBook(bookId, UserSessionUtils.getUserId());
		return !chapters.isEmpty() ? chapters.get(0) : buildChapter(bookId);
	}

	public boolean pageDown() {
		if (!isLoaded) {
			return false;
		}
		return readerView.nextPage();
	}

	public boolean isFirstPage() {
		PageItem page = currentPage;
		return page != null && page.index == 0;
	}

	public boolean pageUp() {
		if (!isLoaded) {
			return false;
		}
		return readerView.prevPage();
	}

	/**
	 * True only when chapterIndex equals the book's chapter count.
	 */
	public boolean isLastChapter() {
		return chapterIndex == bookInfo.getChapterCount().longValue();
	}

	/**
	 * False when nothing is laid out or no page is shown.
	 */
	public boolean isLastPage() {
		PageItem page = currentPage;
		if (page != null) {
			List<PageItem> list = pages;
			if (list != null && page.index == list.size() - 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the renderer unloaded, so page turns and setTextSize do nothing, and stops any
	 * preload.
	 */
	public void release() {
		isLoaded = false;
		cancelLoad();
	}

	/**
	 * Entry point used for pagination; it delegates to paginateText.
	 */
	List<PageItem> paginate(String chapterText, BufferedReader reader, boolean insertAd) {
		return paginateText(chapterText, reader, insertAd);
	}

	/**
	 * Lays out the chapter title and the paragraphs read from reader into pages.
	 * When insertAd is set, an empty ad page is inserted before every third page.
	 */
	List<PageItem> paginateText(String chapterTitle, BufferedReader reader, boolean insertAd) {
		// Each line adds its height, and a paragraph's last line also adds paragraphExtra. When
		// the total would exceed the space left, the lines so far become a page and the current
		// line opens the next page. Offsets count characters including the two-space indent.
		List<PageItem> pageList = new ArrayList<>();
		// The overflow test subtracts this, which allows that much slack for the descent and
		// spacing below the last line.
		float descentExtra = Math.abs(chapterPaint.getFontMetrics().descent) + lineSpacingPx;
		// Room for text between the status rows, which are reserved at twice the status text size
		// plus padding.
		float pageHeight = contentHeight - statusTextSize * 2 - paddingSmall - smallSpacing;
		StaticLayout titleLayout = new StaticLayout(chapterTitle, bodyPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		int titleLineCount = titleLayout.getLineCount();
		List<String> titleLines = new ArrayList<>();
		for (int i = 0; i < titleLineCount; i++) {
			titleLines.add(chapterTitle.substring(titleLayout.getLineStart(i), titleLayout.getLineEnd(i)));
		}
		// the first page also holds the chapter title
		float availableHeight = pageHeight - headerSpacing - ((lineExtra + bodyTextSize) * titleLayout.getLineCount() - Math.abs(bodyPaint.descent())) - footerSpacing - chapterEndSpacing
				- DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 3);
		// Example: chapterTextSize 48 and lineSpacingPx 24 give 72px per wrapped line and 96px for
		// a paragraph's last line when paragraphExtra is 24.
		float lineHeight = chapterTextSize + lineSpacingPx;
		float paragraphLineHeight = paragraphExtra + lineHeight;
		List<String> lines = new ArrayList<>();
		List<String> lineTypes = new ArrayList<>();
		List<Integer> pageEndOffsets = new ArrayList<>();
		List<Float> letterSpacings = new ArrayList<>();
		int lineCountInPage = 0;
		int pageStart = 1;
		int offset = 0;
		float paragraphEndHeight = 0.0F;
		float lineHeightSum = 0.0F;
		float letterSpacing = 0.0F;
		try {
			while (true) {
				String rawLine = reader.readLine();
				if (rawLine == null) {
					break;
				}
				// Trims ordinary whitespace and ideographic spaces at both ends, then adds a fixed
				// two-space indent, so the indent is always the same whatever the source had.
				String trimmed = rawLine.replaceAll("^[\\s\u3000]*|[\\s\u3000]*$", "");
				String paragraph = "\u3000\u3000" + trimmed;
				// Blank source lines are skipped completely. A chapter made only of blank lines
				// yields an empty list, and even the title gets no page.
				if (!TextUtils.isEmpty(trimmed.trim())) {
					StaticLayout layout = new StaticLayout(paragraph, chapterPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
							false);
					int paragraphLineCount = layout.getLineCount();
					for (int lineIdx = 0; lineIdx < paragraphLineCount; lineIdx++) {
						String lineText = paragraph.substring(layout.getLineStart(lineIdx), layout.getLineEnd(lineIdx));
						int lastIdx = paragraphLineCount - 1;
						// The height is added before the test, so the current line counts toward
						// the page it might not fit on.
						if (lineIdx == lastIdx) {
							paragraphEndHeight += paragraphLineHeight;
						} else {
							lineHeightSum += lineHeight;
						}
						// The first page's limit already excludes the title block. After a break,
						// availableHeight becomes the full pageHeight.
						if (lineHeightSum + paragraphEndHeight - descentExtra > availableHeight) {
							// Inserts an empty ad page when the list size is 2, 5, 8 and so on, so
							// every third slot is an ad. Trace: real 0, real 1, ad 2, real 3, real
							// 4, ad 5. The ad page copies the offsets of the page that follows.
							if (insertAd && (pageList.size() + 1) % 3 == 0) {
								PageItem adPage = new PageItem();
								adPage.index = pageList.size();
								adPage.isEmptyPage = true;
								adPage.chapterTitle = chapterTitle;
								adPage.lines = new ArrayList<>();
								adPage.letterSpacings = new ArrayList<>();
								adPage.lineTypes = new ArrayList<>();
								adPage.titleLineCount = 0;
								adPage.titleLines = new ArrayList<>();
								adPage.startOffset = pageStart;
								adPage.endOffset = offset;
								pageList.add(adPage);
							}
							PageItem page = new PageItem();
							page.index = pageList.size();
							page.chapterTitle = chapterTitle;
							page.lines = new ArrayList<>(lines);
							page.letterSpacings = new ArrayList<>(letterSpacings);
							page.lineTypes = new ArrayList<>(lineTypes);
							page.titleLineCount = titleLineCount;
							page.titleLines = new ArrayList<>(titleLines);
							page.startOffset = pageStart;
							page.endOffset = offset;
							pageList.add(page);
							// Page ranges are inclusive and contiguous. Example: a first page
							// holding 120 characters covers 1 to 120, and the next starts at 121.
							pageStart = offset + 1;
							titleLines.clear();
							pageEndOffsets.add(Integer.valueOf(offset));
							lines.clear();
							letterSpacings.clear();
							lineTypes.clear();
							// The overflowing line moves to the new page, so the new page's height
							// starts with that line's own height.
							if (lineIdx == lastIdx) {
								lineHeightSum = 0.0F;
								paragraphEndHeight = paragraphLineHeight + 0.0F;
							} else {
								paragraphEndHeight = 0.0F;
								lineHeightSum = lineHeight + 0.0F;
							}
							// Only the first page carries title lines. Later pages get the full
							// height and no title lines.
							availableHeight = pageHeight;
							titleLineCount = 0;
							lineCountInPage = 0;
						}
						// The offset advances after any page break, so the moved line counts on
						// the new page.
						offset += lineText.length();
						if (lineIdx == lastIdx) {
							lineTypes.add("B");
							letterSpacing = 0.0F;
						} else {
							lineTypes.add("A");
							// A wrapped ("A") line is justified by spreading the leftover width
							// over its character gaps. Example: 40px left over on a 21-character
							// line gives 2px per gap. "B" lines keep natural spacing.
							if (lineText.length() > 0) {
								letterSpacing = (contentWidth - chapterPaint.measureText(lineText)) / (lineText.length() - 1);
							}
						}
						letterSpacings.add(Float.valueOf(letterSpacing));
						lines.add(lineText);
						lineCountInPage++;
					}
				}
			}
			// The reader is closed only after a full read. An IOException returns the pages built
			// so far.
			if (reader != null) {
				reader.close();
			}
			// Flushes the unfinished last page, with the same ad-slot rule as inside the loop.
			if (lineCountInPage != 0) {
				if (insertAd && (pageList.size() + 1) % 3 == 0) {
					PageItem adPage = new PageItem();
					adPage.index = pageList.size();
					adPage.isEmptyPage = true;
					adPage.chapterTitle = chapterTitle;
					adPage.lines = new ArrayList<>();
					adPage.letterSpacings = new ArrayList<>();
					adPage.lineTypes = new ArrayList<>();
					adPage.titleLineCount = 0;
					adPage.titleLines = new ArrayList<>();
					adPage.startOffset = pageStart;
					adPage.endOffset = offset;
					pageList.add(adPage);
				}
				PageItem page = new PageItem();
				page.index = pageList.size();
				page.chapterTitle = chapterTitle;
				page.lines = new ArrayList<>(lines);
				page.letterSpacings = new ArrayList<>(letterSpacings);
				page.lineTypes = new ArrayList<>(lineTypes);
				page.titleLineCount = titleLineCount;
				page.titleLines = new ArrayList<>(titleLines);
				page.startOffset = pageStart;
				page.endOffset = offset;
				pageList.add(page);
				pageEndOffsets.add(Integer.valueOf(offset));
				lines.clear();
				lineTypes.clear();
				letterSpacings.clear();
			}
			// The completed page list. The catch below returns only the pages built before an
			// IOException.
			return pageList;
		} catch (IOException ignored) {
		}
		return pageList;
	}

	/**
	 * Returns the drawable with bounds set to its intrinsic size at 0,0, which drawEndPage relies
	 * on when it moves the canvas to place the icon.
	 */
	public Drawable getIconDrawable(int iconId) {
		// Only API levels above 21 use VectorDrawableCompat. Level 21 and below go through
		// AppCompatDrawableManager.
		if (Build.VERSION.SDK_INT > 21) {
			VectorDrawableCompat compat = VectorDrawableCompat.create(App.getInstance().getApplicationContext().getResources(), iconId, null);
			compat.setBounds(0, 0, compat.getIntrinsicWidth(), compat.getIntrinsicHeight());
			return compat;
		}
		Drawable iconDrawable = AppCompatDrawableManager.get().getDrawable(App.getInstance().getApplicationContext(), iconId);
		iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		return iconDrawable;
	}

	/**
	 * Moves within the chapter, or at its end loads the next chapter and shows its first page.
	 * lastPage remembers the page left behind.
	 */
	public boolean turnToNextPage() {
		if (!consumeBackPress()) {
			return false;
		}
		PageItem nextPage = nextPageOf();
		if (nextPage == null) {
			// loadNextChapter returns true even when the chapter had no content. In that case
			// pages is null and the turn is refused here.
			if (!loadNextChapter()) {
				return false;
			}
			List<PageItem> list = pages;
			if (list != null && !list.isEmpty()) {
				lastPage = currentPage;
				currentPage = getPage(0);
				readerView.refreshPageContent();
				return true;
			}
			return false;
		}
		lastPage = currentPage;
		currentPage = nextPage;
		readerView.refreshPageContent();
		return true;
	}

	/**
	 * Advances chapterIndex and lays out that chapter. It returns false only when the guard
	 * rejects the new index; a chapter without content still moves the index but leaves state 1.
	 */
	boolean loadNextChapter() {
		// Rejects the move only when chapterIndex + 1 would exceed the chapter count plus one.
		if (this.chapterIndex + 1 > bookInfo.getChapterCount() + 1L) {
			ToastUtils.getInstance().showShortToast("已经没有下一章了");
			return false;
		}
		if (pages != null) {
			new WeakReference<>(new ArrayList<>(pages));
		}
		int current = this.chapterIndex;
		int newIndex = current + 1;
		lastChapterIndex = current;
		this.chapterIndex = newIndex;
		// A laid-out chapter also starts preloading the chapter after it, unless isLastChapter
		// reports this is the last one.
		if ((pages = loadChapterPages(newIndex)) != null) {
			loadState = 2;
			if (!isLastChapter()) {
				loadNextChapterAsync();
			}
		} else {
			// A missing chapter resets the shown page's index and redraws, with page turns blocked
			// by state 1.
			loadState = 1;
			currentPage.index = 0;
			readerView.refreshPageContent();
		}
		return true;
	}

	/**
	 * Draws the current page's text onto the page canvas, and only in state 2. statusY is a
	 * running baseline that each title line, the divider and each text line push down.
	 */
	void drawPageContent(Canvas canvas) {
		if (loadState == 2) {
			// Ad pages carry no bookmark marker. Other pages get the marker when a bookmark falls
			// inside their inclusive offset range.
			if (!this.currentPage.isEmptyPage) {
				if (ChapterCache.getInstance().hasBookMark(bookInfo.getBookId(), String.valueOf(getChapterIndex()), currentPage.startOffset, currentPage.endOffset)) {
					int searchX = screenWidth - horizontalMargin - getSearchIcon().getWidth();
					canvas.drawBitmap(getSearchIcon(), searchX, 0, null);
				}
			}
			// The first baseline sits below the status row. Pages that carry the title add the
			// header gap and the title font's ascent.
			float statusY = topMargin + statusTextSize + paddingSmall;
			if (this.currentPage.titleLineCount > 0) {
				statusY = statusY + headerSpacing + Math.abs(bodyPaint.getFontMetrics().ascent);
			}
			// textScaleSize is the step after a wrapped line, and scaleSize adds paragraphExtra
			// after a paragraph's last line, matching the heights paginateText used.
			float textScaleSize = this.lineSpacingPx + this.chapterTextSize;
			float scaleSize = paragraphExtra + this.lineSpacingPx + this.chapterTextSize;
			float lineExtra = this.lineExtra + bodyPaint.getTextSize();
			for (int i = 0; i < this.currentPage.titleLines.size(); i++) {
				String chapterTitle = this.currentPage.titleLines.get(i);
				int startX = horizontalMargin;
				if (chineseMode == 2) {
					chapterTitle = ChineseConverter.convert(chapterTitle, false);
				}
				canvas.drawText(chapterTitle, startX, statusY, bodyPaint);
				statusY += lineExtra;
				if (i == this.currentPage.titleLines.size() - 1) {
					// The divider is drawn footerSpacing below the title's last baseline minus one
					// title size, and text resumes chapterEndSpacing lower.
					float dividerY = statusY - bodyTextSize + footerSpacing;
					canvas.drawLine(horizontalMargin, dividerY, screenWidth - horizontalMargin, dividerY, contentPaint);
					statusY = dividerY + chapterEndSpacing;
				}
			}
			HashMap<Integer, List<Integer>> resultMap = new HashMap<>();
			// per line: highlight ranges as "start-end", several separated by commas
			List<String> searchIndexList = new ArrayList<>();
			int prePageLineCount;
			// Search mode joins the previous, current and next pages so that a keyword spanning a
			// page break is still found. searchIndexList gets one entry per joined line, and the
			// current page's entries start after the previous page's lines.
			if (isSearchMode) {
				List<String> currentPageText = new ArrayList<>();
				List<String> currentPageTextType = new ArrayList<>();
				// Both are null at the chapter's edges, and then only the available pages are
				// joined.
				PageItem prePage = prevPageOf();
				PageItem nextPage = nextPageOf();
				if (prePage != null) {
					currentPageText.addAll(0, prePage.lines);
					currentPageTextType.addAll(0, prePage.lineTypes);
				}
				currentPageText.addAll(this.currentPage.lines);
				currentPageTextType.addAll(this.currentPage.lineTypes);
				if (nextPage != null) {
					currentPageText.addAll(nextPage.lines);
					currentPageTextType.addAll(nextPage.lineTypes);
				}
				// Rebuilds whole paragraphs from the "B" markers, and any unfinished paragraph at
				// the end is kept as the last entry.
				List<String> paragraphTextList = new ArrayList<>();
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < currentPageText.size(); i++) {
					stringBuffer = stringBuffer.append(currentPageText.get(i));
					if ("B".equals(currentPageTextType.get(i))) {
						paragraphTextList.add(stringBuffer.toString());
						stringBuffer = new StringBuffer();
					}
				}
				if (!TextUtils.isEmpty(stringBuffer.toString())) {
					paragraphTextList.add(stringBuffer.toString());
				}
				// Matches are searched from the end of the previous match, so they never overlap.
				// A paragraph without matches maps to an empty list.
				for (int i = 0; i < paragraphTextList.size(); i++) {
					List<Integer> keyIndexes = new ArrayList<>();
					String itemText = paragraphTextList.get(i);
					for (int keyIndex = itemText.indexOf(searchKeyword); keyIndex > -1; keyIndex = itemText.indexOf(searchKeyword,
							keyIndex + searchKeyword.length())) {
						keyIndexes.add(Integer.valueOf(keyIndex));
					}
					resultMap.put(i, keyIndexes);
				}
				// Walks the joined lines while tracking the paragraph length so far
				// (paragraphLength), the next match (matchIdx) and carry, the number of keyword
				// characters already highlighted on earlier lines.
				List<Integer> matchList = resultMap.get(0);
				int paragraphLength = 0;
				int keyOffset = 0;
				int paragraphIdx = 0;
				int matchIdx = 0;
				int carry = 0;
				for (int j = 0; j < currentPageText.size(); j++) {
					if (isSearchMode) {
						String itemText = currentPageText.get(j);
						paragraphLength += itemText.length();
						String resultString = "";
						if (matchList != null && !matchList.isEmpty()) {
							// keyOffset -1 means all matches of this paragraph have been placed,
							// and later lines get an empty range.
							if (keyOffset != -1) {
								keyOffset = matchList.get(matchIdx).intValue() + carry;
								while (keyOffset < paragraphLength) {
									if (searchKeyword.length() - carry + keyOffset > paragraphLength) {
										// keyword continues on the next line
										int lineStart = keyOffset - (paragraphLength - itemText.length());
										int partLength = paragraphLength - keyOffset;
										resultString = resultString + lineStart + "-" + (lineStart + partLength);
										carry += partLength;
										break;
									}
									// Converts a paragraph offset to a line offset by subtracting
									// the length of the lines before it. A carried match ends
									// after only the keyword's remaining characters.
									resultString = resultString + (keyOffset - (paragraphLength - itemText.length())) + "-"
											+ (keyOffset - (paragraphLength - itemText.length()) + searchKeyword.length() - carry) + ",";
									if (matchIdx == matchList.size() - 1) {
										keyOffset = -1;
										carry = 0;
										break;
									}
									matchIdx++;
									keyOffset = matchList.get(matchIdx);
									carry = 0;
								}
								if (!resultString.isEmpty() && resultString.endsWith(",")) {
									resultString = resultString.substring(0, resultString.length() - 1);
								}
							}
							searchIndexList.add(resultString);
						} else {
							searchIndexList.add("");
						}
						// A paragraph's last line moves on to the next paragraph's match list and
						// resets every counter.
						if ("B".equals(currentPageTextType.get(j))) {
							paragraphIdx++;
							matchList = resultMap.get(paragraphIdx);
							paragraphLength = 0;
							keyOffset = 0;
							matchIdx = 0;
							carry = 0;
						}
					}
				}
				for (int index = 0; index < searchIndexList.size(); index++) {
					String box = searchIndexList.get(index);
					LogUtils.getInstance().log("test_readpage_search_++++" + box + "++++" + currentPageText.get(index));
				}
				// The number of previous-page lines in the joined list, used to map a current-page
				// line to its entry in searchIndexList.
				if (prePage != null) {
					prePageLineCount = Math.max(0, prePage.lines.size());
				} else {
					prePageLineCount = 0;
				}
			} else {
				prePageLineCount = 0;
			}
			// Draws each line on the running baseline. "B" lines are drawn whole; "A" lines are
			// drawn one character at a time to apply the justification spacing stored by
			// paginateText.
			for (int i = 0; i < this.currentPage.lines.size(); i++) {
				// The first text line adds the ascent, so statusY becomes a baseline rather than
				// the line's top edge.
				if (i == 0) {
					statusY += Math.abs(chapterPaint.getFontMetrics().ascent);
				}
				String lineText = this.currentPage.lines.get(i);
				float wordsWidth = this.currentPage.letterSpacings.get(i).floatValue();
				// Highlights are drawn before the text so that the text stays visible on top of
				// them.
				if ("B".equals(this.currentPage.lineTypes.get(i))) {
					if (isSearchMode && !searchIndexList.isEmpty()) {
						int searchIdx = i + prePageLineCount;
						if (searchIdx < searchIndexList.size()) {
							drawSearchHighlight(statusY, searchIndexList.get(searchIdx), 0.0F, lineText, canvas);
						}
					}
					if (chineseMode == 2) {
						lineText = ChineseConverter.convert(lineText, false);
					}
					canvas.drawText(lineText, horizontalMargin, statusY, chapterPaint);
					statusY += scaleSize;
				} else {
					if (isSearchMode && !searchIndexList.isEmpty()) {
						int searchIdx = i + prePageLineCount;
						if (searchIdx < searchIndexList.size()) {
							drawSearchHighlight(statusY, searchIndexList.get(searchIdx), wordsWidth, lineText, canvas);
						}
					}
					// justified line: each character is placed with the extra letter spacing
					for (int j = 0; j < lineText.length(); j++) {
						// Example: with 2px extra per gap, the character at j = 3 starts at the
						// width of the first three characters plus 6px.
						float xLocation = chapterPaint.measureText(lineText.substring(0, j)) + j * wordsWidth;
						canvas.drawText(chineseMode == 2 ? ChineseConverter.convert(lineText.substring(j, j + 1), false)
								: lineText.substring(j, j + 1), horizontalMargin + xLocation, statusY, chapterPaint);
					}
					statusY += textScaleSize;
				}
			}
			DeviceUtils.shouldShowAdIncomeTip();
			// The promotion goes one line step above the final baseline, and only when 190dp still
			// fits above the bottom edge.
			if (isLastPage()) {
				Book book = bookInfo;
				if (book != null && chapterIndex <= book.getChapterCount()) {
					float recommendTop = statusY - textScaleSize;
					// Example: on a 2340px screen at density 3, a recommendTop of 1800 needs
					// 570px, which gives 2370; that does not fit, so showRecommend becomes false.
					if (DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 190) + recommendTop < screenHeight) {
						drawBookRecommend(canvas, bookInfo.getBookId(), recommendTop);
					} else {
						showRecommend = false;
					}
				} else {
					showRecommend = false;
				}
			} else {
				showRecommend = false;
			}
			// The thought hint is never drawn on the last page, where the recommendation and
			// footer may use the bottom strip.
			if (!isLastPage() && App.bookThought.get(String.valueOf(chapterIndex)) != null) {
				drawThoughtHint(canvas);
			} else {
				showThought = false;
			}
			// The footer needs 80dp below the text and is skipped for books whose description
			// equals the fixed local-book label. Returning here keeps showEndAd as set by
			// drawEndOfBookAd.
			if (isLastPage()) {
				Book book = bookInfo;
				if (book != null && !"本地书籍".equals(book.getDescription())
						&& statusY - textScaleSize + DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 80) < screenHeight && chapterIndex <= bookInfo.getChapterCount()) {
					drawEndOfBookAd(canvas, bookInfo);
					return;
				}
			}
			this.showEndAd = false;
		}
	}

	/**
	 * Paints one page. Chapter 0 is always the cover. Otherwise the status bar and background go
	 * onto the background bitmap, the text goes onto pageBitmap, and end pages replace both with
	 * drawEndPage on the background bitmap.
	 */
	public void drawPage(Bitmap pageBitmap, boolean isMenuOpen) {
		if (pageBitmap != null && currentPage != null) {
			Canvas curCanvas = new Canvas(pageBitmap);
			// The cover draws even while the menu is open, and it clears the flags used for
			// end-page and recommendation touch handling.
			if (chapterIndex == 0) {
				drawCoverPage(curCanvas);
				showRecommend = false;
				drawingEndPage = false;
			} else {
				if (readerView.getBgBitmap() == null) {
					return;
				}
				// The text is skipped while the menu is open, so only the status bar and
				// background refresh under the menu.
				if (!currentPage.isEndPage) {
					drawStatusBar(readerView.getBgBitmap(), isMenuOpen);
				}
				if (!isMenuOpen && !currentPage.isEndPage) {
					drawPageContent(curCanvas);
				}
				if (currentPage.isEndPage) {
					showRecommend = false;
					drawEndPage(readerView.getBgBitmap());
				} else {
					drawingEndPage = false;
				}
			}
			readerView.invalidate();
		}
	}

	/**
	 * With the menu closed, draws the background, the chapter title and the progress. Battery and
	 * clock are drawn in both cases, except on a book's last page, where the early return also
	 * skips them.
	 */
	void drawStatusBar(Bitmap bitmap, boolean isMenuOpen) {
		Canvas canvas = new Canvas(bitmap);
		if (!isMenuOpen) {
			drawBackground(canvas);
			PageItem page = this.currentPage;
			// The first page already shows the chapter title in its body, so the header title is
			// left out there.
			if (page != null && page.index != 0) {
				float baseline = topMargin - contentPaint.getFontMetrics().top;
				if (loadState != 2) {
					String title = ChapterCache.getInstance().getChapterTitle(chapterIndex, App.chapterResponseList);
					canvas.drawText(chineseMode == 2 ? ChineseConverter.convert(title, false) : title, horizontalMargin, baseline, contentPaint);
				} else {
					String chapterTitle = this.currentPage.chapterTitle;
					canvas.drawText(chineseMode == 2 ? ChineseConverter.convert(chapterTitle, false) : chapterTitle, horizontalMargin, baseline, contentPaint);
				}
			}
			// The last page of a book gets no progress, battery or clock, which leaves the bottom
			// free for the footer and recommendation.
			if (isLastPage()) {
				Book book = bookInfo;
				if (book != null && chapterIndex <= book.getChapterCount()) {
					return;
				}
			}
			float progressBaseline = screenHeight - contentPaint.getFontMetrics().bottom - bottomMargin;
			if (loadState == 2) {
				// Progress is the page index over the page count, shown with two decimals, and the
				// last page always shows 100.00%. Example: index 4 of 10 shows 40.00%.
				double progress = this.currentPage.index * 1.0 / this.pages.size();
				canvas.drawText(String.format("%.2f",
						Double.valueOf(this.currentPage.index != this.pages.size() - 1 ? progress * 100.0 : 100.0)).toString() + "%", horizontalMargin, progressBaseline, contentPaint);
			}
		}
		// battery
		int rightEdge = screenWidth - horizontalMargin;
		// The battery sits at the bottom right: a 2dp-wide head at the right margin and a body as
		// wide as the text "xxx", both aligned with the status text size.
		int bottomEdge = screenHeight - bottomMargin;
		// The body width follows the status font, so the icon scales with statusTextSize.
		int batteryWidth = (int) contentPaint.measureText("xxx");
		int textHeight = (int) contentPaint.getTextSize();
		int headHeight = DensityUtils2.dpToPx(App.getInstance(), 6);
		int batteryHeadLeft = rightEdge - DensityUtils2.dpToPx(App.getInstance(), 2);
		int headTop = bottomEdge - (textHeight + headHeight) / 2;
		Rect rect = new Rect(batteryHeadLeft, headTop, rightEdge, headHeight + headTop - DensityUtils2.dpToPx(App.getInstance(), 2));
		contentPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, contentPaint);
		int batteryBodyLeft = batteryHeadLeft - batteryWidth;
		int batteryTop = bottomEdge - textHeight;
		int batteryBottom = bottomEdge - DensityUtils2.dpToPx(App.getInstance(), 2);
		Rect rectInside = new Rect(batteryBodyLeft, batteryTop, batteryHeadLeft, batteryBottom);
		contentPaint.setStyle(Paint.Style.STROKE);
		contentPaint.setStrokeWidth(1);
		canvas.drawRect(rectInside, contentPaint);
		// The battery level comes from the stored fraction and defaults to half when none is
		// saved.
		batteryPercent = (int) (PrefsUtils.getFloat2(App.getInstance(), "Battery", 0.5F) * 100.0F);
		// The fill is inset 2px inside the 1px outline. Example: a 60px body at 75% fills (60 - 3)
		// * 0.75 = 42.75px.
		float internal = (rectInside.width() - 2 - 1) * (batteryPercent / 100.0F);
		float levelLeft;
		RectF rectFInside = new RectF(levelLeft = batteryBodyLeft + 1 + 1, batteryTop + 1 + 1, internal + levelLeft, batteryBottom - 1 - 1);
		contentPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectFInside, contentPaint);
		// current time
		float timeBaseline = screenHeight - contentPaint.getFontMetrics().bottom - bottomMargin;
		String timeStr = TimeUtils.getCurrentTimeText();
		// The clock sits 4dp left of the battery body on the same baseline as the progress text.
		// contentPaint is set back to FILL above so the text draws solid.
		canvas.drawText(timeStr, batteryBodyLeft - contentPaint.measureText(timeStr) - DensityUtils2.dpToPx(App.getInstance(), 4), timeBaseline, contentPaint);
	}

	/**
	 * Both chapterIndex and lastChapterIndex start at the saved chapter, so syncCurrentPage does
	 * not see a chapter change at first.
	 */
	public void setChapter(ReadLog chapter) {
		this.chapter = chapter;
		lastChapterIndex = chapterIndex = Integer.parseInt("" + chapter.getChapterIndex());
	}

	/**
	 * Opens the book at the saved chapter. Because isLoaded is false, loadPages picks the page
	 * from the saved page number.
	 */
	public void openBook(ReadLog log) {
		setChapter(log);
		loadPages();
	}

	/**
	 * Rebuilds all paints from the settings, so the night flag, colours and metrics all switch
	 * together, then clears the cached background colour.
	 */
	public void switchNightMode() {
		loadReaderSettings();
		cachedBackgroundColor = 0;
		readerView.updatePage();
	}

	public int getReadStyle() {
		return backgroundIndex;
	}

	public void setReadStyle(int style) {
		ReadSettings.getInstance().setBackgroundIndex(style);
		applyTheme();
	}

	/**
	 * Lays out chapterIndex and starts preloading the next chapter. state 2 is set even for an
	 * empty list, but the page is chosen and the view notified only when pages exist.
	 */
	public void loadPages() {
		this.pages = loadChapterPages(chapterIndex);
		loadNextChapterAsync();
		// State 2 only when the chapter file was there and laid out.
		loadState = this.pages != null ? 2 : 1;
		List<PageItem> list = this.pages;
		if (list != null && !list.isEmpty()) {
			if (!isLoaded) {
				isLoaded = true;
				// The saved page number is 1-based. It is capped at the page count and then
				// reduced by one. Example: saved 5 with 3 pages gives index 2, and saved 0 gives
				// index 0.
				long chapterPos = chapter.getPageNum();
				if (chapterPos >= this.pages.size()) {
					chapterPos = this.pages.size();
				}
				lastPage = currentPage = getPage(NumberUtils.toInt(chapterPos > 0L ? chapterPos - 1L : chapterPos));
			} else {
				// Later loads choose the page in this order: pendingOffset as a page index, then
				// startOffset as a character offset through findPageIndex, then the first page.
				// Each value is used once.
				int pending = this.pendingOffset;
				if (pending != -1) {
					currentPage = getPage(Math.max(0, pending));
					this.pendingOffset = -1;
				} else {
					// A startOffset of 0 means no character target, so the chapter opens on its
					// first page.
					int offset = this.startOffset;
					if (offset != 0) {
						currentPage = getPage(findPageIndex(offset));
						this.startOffset = 0;
					} else {
						currentPage = getPage(0);
					}
				}
			}
			ReaderView view = this.readerView;
			if (view == null) {
				return;
			}
			view.notifyPageChanged(false);
			reportChapterRead(chapterIndex);
		}
	}

	/**
	 * Accepts "start-end" or "start-end,start-end". An empty string draws nothing. Each range
	 * spans from half a letter gap before the start character to half a gap before the end
	 * character, and from ascent to descent on the given baseline.
	 */
	public void drawSearchHighlight(float startY, String currentLine, float wordsWidth, String lineText, Canvas canvas) {
		if (currentLine.contains(",")) {
			String[] ranges = currentLine.split(",");
			for (String range : ranges) {
				String[] parts = range.split("-");
				int start = NumberUtils.parseInt(parts[0]);
				int end = NumberUtils.parseInt(parts[1]);
				RectF rect = highlightRect = new RectF();
				// The x position matches the character placement in drawPageContent: prefix width
				// plus index times letter spacing. Example: start 3 with 2px spacing begins 6px
				// past the prefix width, minus 1px.
				float startX = horizontalMargin + chapterPaint.measureText(lineText.substring(0, start)) + start * wordsWidth;
				float halfSpacing = wordsWidth / 2.0F;
				rect.left = startX - halfSpacing;
				highlightRect.top = startY - Math.abs(chapterPaint.getFontMetrics().ascent);
				highlightRect.right = horizontalMargin + chapterPaint.measureText(lineText.substring(0, end)) + end * wordsWidth - halfSpacing;
				highlightRect.bottom = highlightRect.top + Math.abs(chapterPaint.descent() - chapterPaint.ascent());
				canvas.drawRoundRect(highlightRect, 4.0F, 4.0F, highlightPaint);
			}
		} else if (currentLine.contains("-")) {
			String[] parts = currentLine.split("-");
			int start = NumberUtils.parseInt(parts[0]);
			int end = NumberUtils.parseInt(parts[1]);
			RectF rect = highlightRect = new RectF();
			float startX = horizontalMargin + chapterPaint.measureText(lineText.substring(0, start)) + start * wordsWidth;
			float halfSpacing = wordsWidth / 2.0F;
			rect.left = startX - halfSpacing;
			highlightRect.top = startY - Math.abs(chapterPaint.getFontMetrics().ascent);
			highlightRect.right = horizontalMargin + chapterPaint.measureText(lineText.substring(0, end)) + end * wordsWidth - halfSpacing;
			highlightRect.bottom = highlightRect.top + Math.abs(chapterPaint.descent() - chapterPaint.ascent());
			canvas.drawRoundRect(highlightRect, 4.0F, 4.0F, highlightPaint);
		}
	}

	/**
	 * Restores the page shown before the latest turn. When pages is missing, or the last page is
	 * shown after stepping back a chapter, loadNextChapter runs first to return to the later
	 * chapter.
	 */
	public void syncCurrentPage() {
		PageItem page = this.currentPage;
		if (page == null) {
			return;
		}
		List<PageItem> list = this.pages;
		// chapterIndex below lastChapterIndex means the latest chapter change went backwards.
		if (list == null || page.index == list.size() - 1 && chapterIndex < lastChapterIndex) {
			loadNextChapter();
		}
		// lastPage may belong to the chapter that was left, so after the reload currentPage points
		// at a page object of that layout.
		this.currentPage = lastPage;
	}

	/**
	 * Moves back within the chapter, or at its first page loads the previous chapter and shows
	 * that chapter's last page.
	 */
	public boolean turnToPrevPage() {
		if (!consumeBackPress()) {
			return false;
		}
		PageItem prevPage = prevPageOf();
		// loadPrevChapter succeeds without content and leaves pages null, which this check turns
		// into a refused turn.
		if (prevPage == null) {
			if (!loadPrevChapter() || pages == null) {
				return false;
			}
			lastPage = currentPage;
			if ((currentPage = lastPageOf()) == null) {
				return false;
			}
			readerView.refreshPageContent();
			return true;
		}
		lastPage = currentPage;
		currentPage = prevPage;
		readerView.refreshPageContent();
		return true;
	}

	/**
	 * Top-right corner art for style 8.
	 */
	public Bitmap getStyle8TopBitmap() {
		Bitmap bitmap = this.style8TopBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			this.style8TopBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.shan_left_top);
		}
		return this.style8TopBitmap;
	}

	/**
	 * Steps back one chapter. chapterIndex can go down to 0, the cover, and a chapter without
	 * content leaves state 1 with page turns blocked.
	 */
	public boolean loadPrevChapter() {
		int current = this.chapterIndex;
		if (current - 1 < 0) {
			ToastUtils.getInstance().showShortToast("已经没有上一章了");
			return false;
		}
		int prevIndex = current - 1;
		// The pages of the chapter being left are kept in previousPages.
		previousPages = pages;
		lastChapterIndex = current;
		this.chapterIndex = prevIndex;
		if ((pages = loadChapterPages(prevIndex)) != null) {
			loadState = 2;
		} else {
			loadState = 1;
			currentPage.index = 0;
			readerView.refreshPageContent();
		}
		return true;
	}

	public Bitmap getStyle8BottomBitmap() {
		Bitmap bitmap = this.style8BottomBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			this.style8BottomBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.shan_right_bottom);
		}
		return this.style8BottomBitmap;
	}

	public void refreshPage() {
		readerView.updatePage();
	}

	/**
	 * Top-right corner art for style 7. The bottom-left companion is style7BottomBitmap.
	 */
	public Bitmap getStyle7TopBitmap() {
		Bitmap bitmap = this.style7TopBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			this.style7TopBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.taohua_left_top);
		}
		return this.style7TopBitmap;
	}

	/**
	 * Lays out the chapter like paginateText and collects, for every occurrence of keyword,
	 * a search result with its paragraph index and page number.
	 */
	List<ParaSearchBean> searchInText(int chapterIdx, String chapterTitle, BufferedReader reader, boolean insertAd, String keyword) {
		// Uses the same height model as paginateText, but builds only placeholder pages so page
		// numbers can be assigned. paraIndex counts non-blank paragraphs from 1, and pageNum
		// counts pages from 1, ad pages included.
		this.searchKeyword = keyword;
		List<PageItem> pageList = new ArrayList<>();
		float descentExtra = Math.abs(chapterPaint.getFontMetrics().descent) + lineSpacingPx;
		float pageHeight = contentHeight - statusTextSize * 2 - paddingSmall - smallSpacing;
		StaticLayout titleLayout = new StaticLayout(chapterTitle, bodyPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		int titleLineCount = titleLayout.getLineCount();
		List<String> titleLines = new ArrayList<>();
		for (int i = 0; i < titleLineCount; i++) {
			titleLines.add(chapterTitle.substring(titleLayout.getLineStart(i), titleLayout.getLineEnd(i)));
		}
		float availableHeight = pageHeight - headerSpacing - ((lineExtra + bodyTextSize) * titleLayout.getLineCount() - Math.abs(bodyPaint.descent())) - footerSpacing - chapterEndSpacing
				- DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 3);
		float lineHeight = chapterTextSize + lineSpacingPx;
		float paragraphLineHeight = paragraphExtra + lineHeight;
		List<ParaSearchBean> results = new ArrayList<>();
		HashMap<Integer, List<ParaSearchBean>> paragraphMatches = new HashMap<>();
		try {
			List<ParaSearchBean> matches = new ArrayList<>();
			int paragraphIndex = 0;
			float paragraphEndHeight = 0.0F;
			float lineHeightSum = 0.0F;
			while (true) {
				String rawLine = reader.readLine();
				if (rawLine == null) {
					break;
				}
				// The match buffer is cleared for every source line, so matches never carry over
				// from one paragraph to the next.
				matches.clear();
				// Trimming and indenting match paginateText, so the character offsets and line
				// breaks found here agree with the layout that is drawn.
				String trimmed = rawLine.replaceAll("^[\\s\u3000]*|[\\s\u3000]*$", "");
				String paragraph = "\u3000\u3000" + trimmed;
				if (!TextUtils.isEmpty(trimmed.trim())) {
					paragraphIndex++;
					if (!TextUtils.isEmpty(keyword)) {
						// Matches do not overlap. Each search resumes after the end of the
						// previous match.
						for (int indexOf = paragraph.indexOf(keyword); indexOf > -1; indexOf = paragraph.indexOf(keyword, indexOf + keyword.length())) {
							String tail = paragraph.substring(Math.max(indexOf - 5, 0), paragraph.length());
							String snippet;
							// The snippet starts five characters before the match. A leading
							// ellipsis is added when text was cut; otherwise the indent is
							// dropped. The keyword is wrapped in an HTML font tag for display.
							if (indexOf > 5) {
								snippet = "..." + tail;
							} else {
								snippet = tail.substring(2);
							}
							String lightText = snippet.replace(keyword, "<font color='red'>" + keyword + "</font>");
							ParaSearchBean bean = new ParaSearchBean();
							bean.setLightText(lightText);
							bean.setChapterIndex(chapterIdx);
							bean.setParaIndex(paragraphIndex);
							bean.setSearchKeyIndex(indexOf);
							LogUtils.getInstance().log("test_read_search_____" + lightText);
							matches.add(bean);
						}
						if (!matches.isEmpty()) {
							paragraphMatches.put(paragraphIndex, matches);
						}
					}
					StaticLayout layout = new StaticLayout(paragraph, chapterPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
							false);
					int paragraphLineCount = layout.getLineCount();
					// Unlike paginateText, the offset restarts at 0 for each paragraph, because it
					// is compared with positions within the paragraph.
					int offset = 0;
					for (int lineIdx = 0; lineIdx < paragraphLineCount; lineIdx++) {
						String lineText = paragraph.substring(layout.getLineStart(lineIdx), layout.getLineEnd(lineIdx));
						int lastIdx = paragraphLineCount - 1;
						if (lineIdx == lastIdx) {
							paragraphEndHeight += paragraphLineHeight;
						} else {
							lineHeightSum += lineHeight;
						}
						// At a break, matches whose position is below the characters already
						// placed get the number of the page just closed. Example: with two pages
						// before this paragraph and a break after 40 characters, a match at 10
						// goes to page 3.
						if (lineHeightSum + paragraphEndHeight - descentExtra > availableHeight) {
							if (insertAd && (pageList.size() + 1) % 3 == 0) {
								PageItem adPage = new PageItem();
								adPage.index = pageList.size();
								adPage.isEmptyPage = true;
								pageList.add(adPage);
							}
							PageItem page = new PageItem();
							page.index = pageList.size();
							pageList.add(page);
							// Matches assigned at the break are removed from the buffer, so the
							// final line does not report them again.
							if (lineIdx <= lastIdx) {
								List<ParaSearchBean> pageMatches = new ArrayList<>();
								for (ParaSearchBean bean : matches) {
									if (bean.getSearchKeyIndex() < offset) {
										bean.setPageNum(pageList.size());
										pageMatches.add(bean);
									}
								}
								matches.removeAll(pageMatches);
								results.addAll(pageMatches);
							}
							titleLines.clear();
							if (lineIdx == lastIdx) {
								lineHeightSum = 0.0F;
								paragraphEndHeight = paragraphLineHeight + 0.0F;
							} else {
								paragraphEndHeight = 0.0F;
								lineHeightSum = lineHeight + 0.0F;
							}
							availableHeight = pageHeight;
						}
						offset += lineText.length();
						// The remaining matches lie on the page still being filled, which is
						// numbered size plus one. In the example above, a match at 60 goes to page
						// 4.
						if (lineIdx == lastIdx) {
							for (ParaSearchBean bean : matches) {
								bean.setPageNum(pageList.size() + 1);
								results.add(bean);
							}
						}
					}
				}
			}
			// The reader is closed after a full read. An IOException is printed and the results
			// gathered so far are returned.
			if (reader != null) {
				reader.close();
			}
			for (ParaSearchBean bean : results) {
				LogUtils.getInstance().log("test_read_search_____" + bean.toString());
			}
			return results;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Bottom-left corner art for style 7.
	 */
	public Bitmap getStyle7BottomBitmap() {
		Bitmap bitmap = style7BottomBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			style7BottomBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.taohua_right_bottom);
		}
		return style7BottomBitmap;
	}

	/**
	 * Forwards the touch setting to the view.
	 */
	public void setTouchPageDown(boolean anyToRight) {
		readerView.setAny2Right(anyToRight);
	}

	public Bitmap getStyle10TopBitmap() {
		Bitmap bitmap = style10TopBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			style10TopBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.yun_left_top);
		}
		return style10TopBitmap;
	}

	public void setBook(Book book) {
		bookInfo = book;
	}

	public Bitmap getStyle10BottomBitmap() {
		Bitmap bitmap = style10BottomBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			style10BottomBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.yun_right_bottom);
		}
		return style10BottomBitmap;
	}

	public void setTraditionalMode(int mode) {
		this.chineseMode = mode;
		refreshPage();
	}

	public Bitmap getStyle9TopBitmap() {
		Bitmap bitmap = style9TopBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			style9TopBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.zhu_left_top);
		}
		return style9TopBitmap;
	}

	/**
	 * Computes the content area from the margins already set, so the constructor's settings must
	 * have run first. Without a book it stops there; otherwise a laid-out chapter is paginated
	 * again and the same page index is kept where possible.
	 */
	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
		contentWidth = width - horizontalMargin * 2;
		contentHeight = height - bottomMargin - topMargin;
		if (bookInfo == null) {
			return;
		}
		// getPageIndex reads the page index from before the re-layout, and getPage clamps it if
		// the chapter now has fewer pages.
		if (loadState == 2) {
			List<PageItem> list = loadChapterPages(chapterIndex);
			pages = list;
			if (list == null || list.isEmpty()) {
				return;
			}
			currentPage = getPage(getPageIndex());
		}
		// Restarts the preload so the next chapter is laid out for the new size.
		cancelLoad();
		loadNextChapterAsync();
		readerView.notifyPageChanged(false);
	}

	public Bitmap getStyle9BottomBitmap() {
		Bitmap bitmap = style9BottomBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			style9BottomBitmap = BitmapFactory.decodeResource(readerView.getContext().getResources(), R.mipmap.zhu_right_bottom);
		}
		return style9BottomBitmap;
	}

	public void setSearchMode(boolean searchMode) {
		this.isSearchMode = searchMode;
	}

	/**
	 * Returns match beans for one chapter, or null when no results are available.
	 */
	@Nullable
	public abstract List<ParaSearchBean> searchChapter(int chapterIndex, String keyword);

	/**
	 * Returns the chapter's pages, or null when its content is unavailable. Callers treat null as
	 * state 1 and block page turns. It runs both on the calling thread and on the io scheduler.
	 */
	@Nullable
	protected abstract List<PageItem> loadChapterPages(int chapterIdx);

	public interface PageListener {
		void onPagesChanged(boolean hasPrev, List<Integer> indexPair);
	}
}
