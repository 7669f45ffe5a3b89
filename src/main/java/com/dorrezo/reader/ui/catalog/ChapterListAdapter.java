/*
 * Backs a ListView that shows either a book's chapters or its list of ReadMark volumes, switched
 * by listMode. setChapters, setChapterListNoSelection and setVolumes each load data, set the mode
 * and refresh the list. setColors and setShowLockState change how rows are drawn. Chapter rows can
 * be ascending or reversed: getChapter maps a display position to a list index, and
 * getCurrentPosition maps the selected chapter index to the highlighted display position. Paid
 * chapter rows show either the price or a lock icon; the lock is hidden once ChapterCache holds
 * the chapter or ReaderInfoCache has its chapterId.
 */
package com.dorrezo.reader.ui.catalog;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Catalog list adapter.
 */
public class ChapterListAdapter extends BaseAdapter {

    /**
     * listMode values: a chapter list with a highlighted current row, a volume list, and a chapter
     * list with no current row; only VOLUME changes the row layout.
     */
    private static final int CHAPTER_SELECTABLE = 1;
    private static final int VOLUME = 2;
    private static final int CHAPTER_UN_SELECTABLE = 3;
    private int listMode = CHAPTER_SELECTABLE;

    /**
     * These two fields and the view fields below are overwritten each time a row is bound, so they
     * hold the last bound row only.
     */
    private ChapterResponse currentChapter;
    private ReadMark currentVolume;

    public List<ChapterResponse> chapters;
    public List<ReadMark> volumes;
    public String bookId;
    /**
     * Display position of the highlighted chapter, already adjusted for sort order; it is -1 in
     * the no-selection mode, so no row matches.
     */
    public int currentPosition;

    private boolean ascending = true;

    /**
     * Chapter index in list order, independent of sort direction; getCurrentPosition converts it
     * to currentPosition.
     */
    public int selectedIndex;

    TextView titleView;
    View dividerView;
    TextView summaryView;
    TextView timeView;
    SimpleDateFormat dateFormat;

    private int normalColor;
    private int readColor;
    private int selectedColor;
    private int lockIconRes;
    private int dividerColor;
    private int priceColor;
    /**
     * When true, every paid chapter row shows its price and hides the lock icon, whatever the
     * cache state.
     */
    private boolean showLockState;

    ImageView lockIconView;
    TextView priceView;
    ReaderInfoCache cacheManager = ReaderInfoCache.getInstance();

    /**
     * 绑定章节列表数据
     *
     * @param view
     * @param position
     */
    public void bindChapterView(View view, int position) {
        currentChapter = getChapter(position);

        titleView = (TextView) ViewUtils.findViewCached(view, R.id.title);
        // The no-selection list uses 15sp titles; the other chapter modes use 14sp.
        if (listMode == CHAPTER_UN_SELECTABLE) {//未选中字体
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);//字体大小单位
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        titleView.setText(currentChapter.getTitle());

        priceView = (TextView) ViewUtils.findViewCached(view, R.id.cost);
        priceView.setTextColor(priceColor);//设置价格字体颜色

        lockIconView = (ImageView) ViewUtils.findViewCached(view, R.id.lock);
        lockIconView.setImageResource(lockIconRes);//设置图片

        dividerView = ViewUtils.findViewCached(view, R.id.divider);
        dividerView.setBackgroundColor(dividerColor);//设置分割线颜色

        if (listMode == CHAPTER_UN_SELECTABLE) {//未选择目录
            titleView.setTextColor(readColor);//阅读过的章节字体颜色
            // A chapter is treated as paid when its price string is non-empty and not "0": "5" is
            // paid, while "" and "0" are free.
            if (!TextUtils.isEmpty(currentChapter.getPrice()) && !currentChapter.getPrice().equals("0")) {//VIP章节
                if (showLockState) {
                    priceView.setVisibility(View.VISIBLE);
                    lockIconView.setVisibility(View.GONE);
                } else {
                    // The price is GONE for chapters already in ChapterCache and INVISIBLE
                    // otherwise, so uncached rows keep the space of the price slot.
                    if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))) {
                        priceView.setVisibility(View.GONE);

                    } else {
                        priceView.setVisibility(View.INVISIBLE);
                    }
                    // ChapterCache is keyed by chapter index but ReaderInfoCache by chapterId; the
                    // lock shows only when neither has the chapter.
                    if (!ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))
                            && !cacheManager.hasEntry(bookId, String.valueOf(currentChapter.getChapterId()))) {
                        lockIconView.setVisibility(View.VISIBLE);
                    } else {
                        lockIconView.setVisibility(View.GONE);
                    }
                }
            } else {//免费章节
                lockIconView.setVisibility(View.GONE);
                priceView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(currentChapter.getPrice()) && !currentChapter.getPrice().equals("0")) {//VIP章节
                // The highlight applies when the display position equals currentPosition, which
                // setAscending and setChapters keep in display order.
                if (currentPosition == position) {//当前位置
                    titleView.setTextColor(selectedColor);
                    if (showLockState) {
                        priceView.setVisibility(View.VISIBLE);
                        lockIconView.setVisibility(View.GONE);
                    } else {
                        // The current paid row hides the price whenever the lock state is off,
                        // while other paid rows below may keep an empty price slot.
                        priceView.setVisibility(View.GONE);
                        if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))
                                || cacheManager.hasEntry(bookId, String.valueOf(currentChapter.getChapterId()))) {
                            lockIconView.setVisibility(View.GONE);
                        } else {//该章节未解锁
                            lockIconView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The read color marks any chapter present in ChapterCache, checked by its
                    // index.
                    if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))) {
                        titleView.setTextColor(readColor);//阅读过的章节字体颜色

                    } else {
                        titleView.setTextColor(normalColor);//普通字体颜色（未阅读过）
                    }
                    if (showLockState) {
                        priceView.setVisibility(View.VISIBLE);
                        lockIconView.setVisibility(View.GONE);
                    } else {
                        if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))) {
                            priceView.setVisibility(View.GONE);
                        } else {
                            priceView.setVisibility(View.INVISIBLE);
                        }
                        if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))
                                || cacheManager.hasEntry(bookId, String.valueOf(currentChapter.getChapterId()))) {
                            lockIconView.setVisibility(View.GONE);
                        } else {
                            lockIconView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {//免费章节
                // For free chapters the title color is chosen in order: current row first, then
                // cached chapters, then the normal color.
                if (currentPosition == position) {
                    titleView.setTextColor(selectedColor);//当前选择的章节字体颜色
                } else if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(currentChapter.getIndex()))) {
                    titleView.setTextColor(readColor);//阅读过的章节字体颜色
                } else {
                    titleView.setTextColor(normalColor);//普通字体颜色
                }
                priceView.setVisibility(View.INVISIBLE);
                lockIconView.setVisibility(View.GONE);
            }
        }
    }

    public void setShowLockState(boolean showLockState) {
        this.showLockState = showLockState;
    }

    /**
     * Reversed order maps position p to size - p - 1; with 10 chapters, position 0 gives index 9
     * and position 9 gives index 0. A negative result is clamped to 0.
     */
    public ChapterResponse getChapter(int position) {
        if (ascending) {
            return chapters.get(position);
        }
        int index = chapters.size() - position - 1;
        if (index < 0) {
            index = 0;
        }
        return chapters.get(index);
    }

    public ReadMark getVolume(int position) {
        return volumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * With 10 chapters and selectedIndex 2, ascending returns 2 and descending returns 7; the
     * descending case needs chapters to be set.
     */
    public int getCurrentPosition() {
        if (ascending) {
            return selectedIndex;
        }
        return chapters.size() - selectedIndex - 1;
    }

    /**
     * 设置目录排序
     * 按正序或倒序排列
     * @param ascending
     */
    public void setAscending(boolean ascending) {
        // Without chapters the call is ignored entirely, including the change to the ascending
        // flag.
        if (chapters == null) {
            return;
        }
        this.ascending = ascending;
        currentPosition = getCurrentPosition();
        notifyDataSetChanged();
    }

    public void setChapters(String bookId, List<ChapterResponse> chapters, int currentChapterIndex) {
        this.bookId = bookId;
        this.chapters = chapters;
        this.selectedIndex = currentChapterIndex;

        // A negative index is clamped to 0, which highlights the first chapter in list order.
        if (this.selectedIndex < 0) {
            selectedIndex = 0;
        }

        // Computed with the current ascending flag, so the highlight follows a sort order chosen
        // earlier.
        currentPosition = getCurrentPosition();

        listMode = CHAPTER_SELECTABLE;
        notifyDataSetChanged();
    }

    public void setChapterListNoSelection(String bookId, List<ChapterResponse> chapters) {
        this.bookId = bookId;
        this.chapters = chapters;
        currentPosition = -1;
        listMode = CHAPTER_UN_SELECTABLE;
        notifyDataSetChanged();
    }

    public void setVolumes(String bookId, List<ReadMark> volumes) {
        listMode = VOLUME;
        // Only volume rows print dates; the "MM-dd HH:mm" pattern renders each creation time as
        // month-day hour:minute.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        this.bookId = bookId;

        // If a list is already held and a different one is passed, the held list object is cleared
        // and refilled in place; on the first call, or with the same list, only the reference is
        // stored.
        if (this.volumes != null && this.volumes != volumes) {
            this.volumes.clear();
            this.volumes.addAll(volumes);
        } else {
            this.volumes = volumes;
        }

        notifyDataSetChanged();
    }

    /**
     * highLightColor becomes the title color of the current row; all colors take effect through
     * the refresh at the end.
     */
    public void setColors(int textColor, int normalColor, int readColor, int highLightColor, int lockIconRes, int dividerColor, int priceColor) {
        this.normalColor = normalColor;
        this.readColor = readColor;
        this.selectedColor = highLightColor;
        this.lockIconRes = lockIconRes;
        this.dividerColor = dividerColor;
        this.priceColor = priceColor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (listMode == VOLUME) {
            return volumes != null ? volumes.size() : 0;
        }
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (listMode == VOLUME) {
            // With no data loaded, the item returned is the Integer 0 rather than null.
            return volumes != null ? getVolume(position) : 0;
        }
        return chapters != null ? getChapter(position) : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the type of the current mode, so the type depends on listMode, not on the
        // position.
        return listMode == VOLUME ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The layout is chosen only when a new row is inflated; getItemViewType keeps the other
        // mode's recycled rows from being passed in here.
        if (convertView == null) {
            if (listMode == VOLUME) {//分卷显示
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_volume, parent, false);
            } else {//章节显示
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false);
            }
        }

        if (listMode == VOLUME) {
            bindVolumeView(convertView, position);
        } else {
            bindChapterView(convertView, position);
        }

        return convertView;
    }

    /**
     * Volume titles use readColor, while the summary and time use normalColor; the content is
     * trimmed and stripped of newlines before display.
     */
    private void bindVolumeView(View convertView, int position) {
        currentVolume = getVolume(position);

        titleView = (TextView) ViewUtils.findViewCached(convertView, R.id.title);
        titleView.setTextColor(readColor);
        titleView.setText(currentVolume.getTitle());

        summaryView = (TextView) ViewUtils.findViewCached(convertView, R.id.summary);
        summaryView.setTextColor(normalColor);
        summaryView.setText(currentVolume.getContent().trim().replace("\n",""));

        timeView = (TextView) ViewUtils.findViewCached(convertView, R.id.time);
        timeView.setTextColor(normalColor);
        // new Date reads getCreateTime as epoch milliseconds.
        timeView.setText(dateFormat.format(new Date(currentVolume.getCreateTime())));

        dividerView = ViewUtils.findViewCached(convertView, R.id.divider);
        dividerView.setBackgroundColor(dividerColor);
    }

}
