/*
 * Builds and fills two promotion views shown at the end of a book: a list of up to six recommended
 * books and a single-book banner. One eagerly created instance inflates each view lazily with no
 * parent. It then measures and lays out the view itself at screen width and 350dp or 110dp high,
 * so the view has a size without being attached. Book data comes from a cached JSON file, the
 * promotion API or App.getPromotionBook, and the bind methods copy it into the views and restyle
 * them from ReadSettings and ReadColorTheme. Callers must get a view through its getter before
 * binding, since each bind returns early while its view is null.
 */
package com.dorrezo.reader.ui.readV2;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.readV2.page.ReadColorTheme;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.AdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BookEndPromotionManager {

    /**
     * Created when the class loads; the private constructor keeps this the only instance, so all
     * callers share the two views and the book state below.
     */
    private static BookEndPromotionManager instance = new BookEndPromotionManager();
    /**
     * Cleared and refilled by reloadPromotionBooks with up to three books, each appended only
     * after its cover download has been started.
     */
    LinkedList<BookResponse> bookQueue = new LinkedList<>();
    /**
     * Banner view; stays null until getBottomView inflates it, and getBottomView does not inflate
     * it while ads are removed.
     */
    private View bottomView;
    /**
     * Book list view; stays null until getBookListView inflates it, under the same ad-removal
     * condition as the banner.
     */
    private View bookListView;
    /**
     * Set only by the promotion API callback, to the first book of a non-empty result; a null or
     * empty result keeps the previous value, and it is null before any result arrives.
     */
    BookResponse promotionBook;
    /**
     * Indexed by getThemeIndex, so background index i uses entry i-1 and night mode uses the last
     * entry; applyThemeToSlots uses these for the list title, the divider line and every slot's
     * description.
     */
    public static int[] primaryColors = {R.color.read_theme1_title, R.color.read_theme2_title, R.color.read_theme3_title, R.color.read_theme4_title, R.color.read_theme5_title};
    /**
     * Same indexing as primaryColors; used for every slot's book name and author.
     */
    public static int[] secondaryColors = {R.color.read_theme1_text, R.color.read_theme2_text, R.color.read_theme3_text, R.color.read_theme4_text, R.color.read_theme5_text};

    private BookEndPromotionManager() {
    }

    /**
     * Looks up a book through App.getPromotionBook, starts its cover download named by the book id
     * and queues it; a null lookup adds nothing.
     */
    private void addPromotionBook(String bookId) {
        BookResponse response = fetchPromotionBook(bookId);
        if (response == null) {
            return;
        }
        //先下载图片
        String url = response.getBookCoverUrl();
        String fileName = response.getBookId();
        GlideImageUtils.downloadCover(App.getInstance().getApplicationContext(), url, fileName);
        //加到列表里
        bookQueue.add(response);
    }

    /**
     * Fills slot 1. The cover is decoded from COVER_DIR plus the book id plus ".cover" when that
     * file exists, otherwise the placeholder icon is shown, so a missing file keeps the
     * placeholder until the slot is bound again with the file present.
     */
    private void bindFirstSlot(BookResponse response) {
        if (bookListView == null) {
            return;
        }
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bookListView.findViewById(R.id.tv_book_name)).setText(response.getBookName());
        ((TextView) bookListView.findViewById(R.id.tv_book_dec)).setText(response.getBookDescription());
        ((TextView) bookListView.findViewById(R.id.tv_book_author)).setText(response.getBookAuthor());
    }

    /**
     * Same steps as bindFirstSlot, writing to the views whose ids end in 2; bindBookList calls it
     * for the second list entry.
     */
    private void bindSecondSlot(BookResponse response) {
        if (bookListView == null) {
            return;
        }
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover2)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover2)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bookListView.findViewById(R.id.tv_book_name2)).setText(response.getBookName());
        ((TextView) bookListView.findViewById(R.id.tv_book_dec2)).setText(response.getBookDescription());
        ((TextView) bookListView.findViewById(R.id.tv_book_author2)).setText(response.getBookAuthor());
    }


    /**
     * Same steps as bindFirstSlot for the views whose ids end in 3, used for the third entry.
     */
    private void bindThirdSlot(BookResponse response) {
        if (bookListView == null) {
            return;
        }
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover3)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover3)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bookListView.findViewById(R.id.tv_book_name3)).setText(response.getBookName());
        ((TextView) bookListView.findViewById(R.id.tv_book_dec3)).setText(response.getBookDescription());
        ((TextView) bookListView.findViewById(R.id.tv_book_author3)).setText(response.getBookAuthor());
    }

    /**
     * Same steps as bindFirstSlot for the views whose ids end in 4, used for the fourth entry.
     */
    private void bindFourthSlot(BookResponse response) {
        if (bookListView == null) {
            return;
        }
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover4)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover4)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bookListView.findViewById(R.id.tv_book_name4)).setText(response.getBookName());
        ((TextView) bookListView.findViewById(R.id.tv_book_dec4)).setText(response.getBookDescription());
        ((TextView) bookListView.findViewById(R.id.tv_book_author4)).setText(response.getBookAuthor());
    }

    /**
     * Same steps as bindFirstSlot for the views whose ids end in 5, used for the fifth entry.
     */
    private void bindFifthSlot(BookResponse response) {
        if (bookListView == null) {
            return;
        }
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover5)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover5)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bookListView.findViewById(R.id.tv_book_name5)).setText(response.getBookName());
        ((TextView) bookListView.findViewById(R.id.tv_book_dec5)).setText(response.getBookDescription());
        ((TextView) bookListView.findViewById(R.id.tv_book_author5)).setText(response.getBookAuthor());
    }

    /**
     * Same steps as bindFirstSlot for the views whose ids end in 6, used for the sixth and last
     * entry.
     */
    private void bindSixthSlot(BookResponse response) {
        if (bookListView == null) {
            return;
        }
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover6)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bookListView.findViewById(R.id.image_book_cover6)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bookListView.findViewById(R.id.tv_book_name6)).setText(response.getBookName());
        ((TextView) bookListView.findViewById(R.id.tv_book_dec6)).setText(response.getBookDescription());
        ((TextView) bookListView.findViewById(R.id.tv_book_author6)).setText(response.getBookAuthor());
    }

    /**
     * Returns the count unchanged below 10000. From 10000 up it divides by 10000, keeps one
     * decimal and appends 万, e.g. 9999 gives "9999" and 123456 gives "12.3万". String.format uses
     * the default locale, so the decimal separator can differ by device.
     */
    private String formatBookSize(long bookSize) {
        String wordString = String.valueOf(bookSize);
        if (bookSize < 10000) {
            return wordString;
        }

        return String.format("%.1f", bookSize / 10000.0).toString() + "万";
    }

    public static BookEndPromotionManager getInstance() {
        return instance;
    }

    /**
     * Delegates to App.getPromotionBook; addPromotionBook treats a null return as no book.
     */
    private BookResponse fetchPromotionBook(String bookId) {
        return App.getPromotionBook(bookId);
    }

    /**
     * Recolors the list title, the divider and all six slots for the current theme, and does
     * nothing without a list view. getBookListView calls it on every request, so a theme change
     * shows the next time the view is fetched.
     */
    private void applyThemeToSlots() {
        if (bookListView != null) {
            // Computed once and used for every color lookup below, e.g. background index 3 in day
            // mode gives 2 and picks the read_theme3 colors.
            int themeIndex = getThemeIndex();
            ((TextView) bookListView.findViewById(R.id.tv_book_list_title)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            bookListView.findViewById(R.id.view_line).setBackgroundColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_name)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_dec)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_author)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_name2)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_dec2)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_author2)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_name3)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_dec3)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_author3)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_name4)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_dec4)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_author4)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_name5)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_dec5)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_author5)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_name6)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_dec6)).setTextColor(App.getInstance().getResources().getColor(primaryColors[themeIndex]));
            ((TextView) bookListView.findViewById(R.id.tv_book_author6)).setTextColor(App.getInstance().getResources().getColor(secondaryColors[themeIndex]));
        }
    }

    /**
     * Styles the banner. The night-mode setting picks one fixed set of colors and drawables, and
     * then a custom reading theme, when on, replaces the text colors with ReadColorTheme's colors.
     */
    private void applyThemeToBottomView() {
        if (bottomView != null) {
            if (ReadSettings.getInstance().isNightMode()) {
                bottomView.findViewById(R.id.layout_recommend).setBackgroundResource(R.color.promotion_bg_night);
                ((TextView) bottomView.findViewById(R.id.tv_book_name)).setTextColor(Color.parseColor("#7C7C7C"));
                ((TextView) bottomView.findViewById(R.id.tv_key_word)).setTextColor(Color.parseColor("#666666"));
                ((TextView) bottomView.findViewById(R.id.tv_book_desc)).setTextColor(Color.parseColor("#636363"));
                ((ImageView) bottomView.findViewById(R.id.image_category)).setImageResource(R.drawable.promotion_category_night);
                ((TextView) bottomView.findViewById(R.id.tv_category)).setTextColor(Color.parseColor("#7C7C7C"));
                ((TextView) bottomView.findViewById(R.id.tv_complete)).setTextColor(Color.parseColor("#636363"));
                ((TextView) bottomView.findViewById(R.id.tv_complete)).setBackgroundDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shape_promotion_border_day));
                ((TextView) bottomView.findViewById(R.id.tv_align)).setTextColor(Color.parseColor("#636363"));
                ((TextView) bottomView.findViewById(R.id.tv_align)).setBackgroundDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shape_promotion_border_day));
            } else {
                bottomView.findViewById(R.id.layout_recommend).setBackgroundResource(R.color.promotion_bg_day);
                ((TextView) bottomView.findViewById(R.id.tv_book_name)).setTextColor(Color.parseColor("#553322"));
                ((TextView) bottomView.findViewById(R.id.tv_key_word)).setTextColor(Color.parseColor("#999999"));
                ((TextView) bottomView.findViewById(R.id.tv_book_desc)).setTextColor(Color.parseColor("#947C42"));
                ((ImageView) bottomView.findViewById(R.id.image_category)).setImageResource(R.drawable.promotion_category_day);
                ((TextView) bottomView.findViewById(R.id.tv_category)).setTextColor(Color.parseColor("#947C42"));
                ((TextView) bottomView.findViewById(R.id.tv_complete)).setTextColor(Color.parseColor("#947C42"));
                ((TextView) bottomView.findViewById(R.id.tv_complete)).setBackgroundDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shape_promotion_border_night));
                ((TextView) bottomView.findViewById(R.id.tv_align)).setTextColor(Color.parseColor("#947C42"));
                ((TextView) bottomView.findViewById(R.id.tv_align)).setBackgroundDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shape_promotion_border_night));
            }
            // Runs after the day/night branch so its colors win; layout_recommend is not touched
            // here, so it keeps the background chosen above.
            if (ReadColorTheme.getInstance().useCustom) {
                ((TextView) bottomView.findViewById(R.id.tv_book_name)).setTextColor(ReadColorTheme.getInstance().getFontColor());
                ((TextView) bottomView.findViewById(R.id.tv_key_word)).setTextColor(ReadColorTheme.getInstance().getMidColor());
                ((TextView) bottomView.findViewById(R.id.tv_book_desc)).setTextColor(ReadColorTheme.getInstance().getFontColor());
                ((ImageView) bottomView.findViewById(R.id.image_category)).setImageResource(R.drawable.promotion_category_day);
                ((TextView) bottomView.findViewById(R.id.tv_category)).setTextColor(ReadColorTheme.getInstance().getFontColor());
                ((TextView) bottomView.findViewById(R.id.tv_complete)).setTextColor(ReadColorTheme.getInstance().getFontColor());
                ((TextView) bottomView.findViewById(R.id.tv_complete)).setBackgroundDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shape_promotion_border_night));
                ((TextView) bottomView.findViewById(R.id.tv_align)).setTextColor(ReadColorTheme.getInstance().getFontColor());
                ((TextView) bottomView.findViewById(R.id.tv_align)).setBackgroundDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shape_promotion_border_night));
            }
        }
    }

    /**
     * Subtracts one from ReadSettings' background index to reach a position in the color arrays,
     * e.g. index 1 gives 0; in night mode the result is always 5 - 1 = 4.
     */
    public int getThemeIndex() {
        int index = ReadSettings.getInstance().getBackgroundIndex();
        // night mode uses the last color slot
        if (ReadSettings.getInstance().isNightMode()) {
            index = 5;
        }
        return index - 1;
    }

    /**
     * Inflates the list layout on first use unless ads are removed, then re-applies the theme on
     * every call. It returns null only when no view exists yet and ads are removed.
     */
    public View getBookListView() {
        if (bookListView == null && !AdUtils.getInstance().isAdRemoved()) {
            // Inflated without a parent, so no layout pass will size it; the measure and layout
            // calls below give it screen width by 350dp.
            bookListView = LayoutInflater.from(App.getInstance().getApplicationContext()).inflate(R.layout.view_read_book_end_book_list, null);
            // EXACTLY specs make the measured size exactly the screen width and 350dp, whatever
            // the layout itself asks for.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 350.0F), View.MeasureSpec.EXACTLY);
            bookListView.measure(widthSpec, heightSpec);
            bookListView.layout(
                    0, 0,
                    DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()),
                    DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 350.0F)
            );
        }
        applyThemeToSlots();
        return bookListView;
    }

    /**
     * Makes sure the list view exists, then reads the cached promotion list from
     * book_end_page_promotion.json in DATA_DIR. With ads removed no file is read; a missing or
     * unparsable file is caught, and the empty list is returned.
     */
    public List<BookResponse> loadEndBookList() {
        if (bookListView == null) {
            // Creating the view here lets a bindBookList call that follows find a view to fill.
            getBookListView();
        }
        List<BookResponse> bookList = new ArrayList<>();
        if (!AdUtils.getInstance().isAdRemoved()) {
            File promotionFile = new File(StoragePaths.DATA_DIR + "book_end_page_promotion.json");
            try {
                String promotionString = FileUtils.readFileToString(promotionFile);
                // The TypeToken keeps BookResponse as the element type; without it Gson would
                // build the elements as generic maps.
                bookList = SharedGson.getInstance().getGson().fromJson(promotionString, new TypeToken<List<BookResponse>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        return bookList;
    }

    /**
     * Returns the last banner book from the API, or null before any non-empty result.
     */
    public BookResponse getPromotionBook() {
        return promotionBook;
    }

    /**
     * Same lazy inflation as getBookListView but 110dp high, then re-styles the banner on every
     * call.
     */
    public View getBottomView() {
        if (bottomView == null && !AdUtils.getInstance().isAdRemoved()) {
            bottomView = LayoutInflater.from(App.getInstance().getApplicationContext()).inflate(R.layout.view_read_book_end_promotion, null);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 110.0F), View.MeasureSpec.EXACTLY);
            bottomView.measure(widthSpec, heightSpec);
            bottomView.layout(
                    0, 0,
                    DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()),
                    DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 110.0F)
            );
        }
        applyThemeToBottomView();
        return bottomView;
    }

    /**
     * Empties the queue and calls addPromotionBook three times with the same id, so the queue ends
     * with zero to three entries, depending on how many lookups return a book.
     */
    public void reloadPromotionBooks(String bookId) {
        bookQueue.clear();
        for (int i = 0; i < 3; i++) {
            addPromotionBook(bookId);
        }
    }

    /**
     * Sends the book id, chapter id and chapter name to the promotion API. On a non-empty result
     * it keeps the first book and starts that book's cover download. It binds no view, so the
     * banner changes only when bindBottomView is later called with getPromotionBook().
     */
    public void requestPromotionBooks(String bookId, String chapterId, String chapterName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("chapterName", chapterName);
        ApiServiceManager.getInstance().promotionBooks(params)
                .subscribe(new ReaderSubscriber<List<BookResponse>>() {
                    @Override
                    public void onNext(List<BookResponse> books) {
                        // Called before the empty check, so the base subscriber's handling sees
                        // every result, empty ones included.
                        super.onNext(books);
                        if (books == null || books.isEmpty()) {
                            return;
                        }
                        // Any later books in the response are dropped.
                        promotionBook = books.get(0);
                        GlideImageUtils.downloadCover(App.getInstance().getApplicationContext(),
                                promotionBook.getBookCoverUrl(),
                                promotionBook.getBookId());
                    }
                });
    }

    /**
     * Expects a non-null list. Hides all six slots, then shows one slot per list entry in order,
     * so a list of 4 shows slots 1 to 4 and entries past the sixth are ignored; with no list view
     * it does nothing.
     */
    public void bindBookList(List<BookResponse> promotionBooks) {
        if (bookListView == null) {
            return;
        }
        // Hiding every slot first clears slots left visible by an earlier, longer list.
        bookListView.findViewById(R.id.layout_book_slot1).setVisibility(View.GONE);
        bookListView.findViewById(R.id.layout_book_slot2).setVisibility(View.GONE);
        bookListView.findViewById(R.id.layout_book_slot3).setVisibility(View.GONE);
        bookListView.findViewById(R.id.layout_book_slot4).setVisibility(View.GONE);
        bookListView.findViewById(R.id.layout_book_slot5).setVisibility(View.GONE);
        bookListView.findViewById(R.id.layout_book_slot6).setVisibility(View.GONE);
        if (promotionBooks.size() > 0) {
            bookListView.findViewById(R.id.layout_book_slot1).setVisibility(View.VISIBLE);
            bindFirstSlot(promotionBooks.get(0));
        }
        if (promotionBooks.size() > 1) {
            bookListView.findViewById(R.id.layout_book_slot2).setVisibility(View.VISIBLE);
            bindSecondSlot(promotionBooks.get(1));
        }
        if (promotionBooks.size() > 2) {
            bookListView.findViewById(R.id.layout_book_slot3).setVisibility(View.VISIBLE);
            bindThirdSlot(promotionBooks.get(2));
        }
        if (promotionBooks.size() > 3) {
            bookListView.findViewById(R.id.layout_book_slot4).setVisibility(View.VISIBLE);
            bindFourthSlot(promotionBooks.get(3));
        }
        if (promotionBooks.size() > 4) {
            bookListView.findViewById(R.id.layout_book_slot5).setVisibility(View.VISIBLE);
            bindFifthSlot(promotionBooks.get(4));
        }
        if (promotionBooks.size() > 5) {
            bookListView.findViewById(R.id.layout_book_slot6).setVisibility(View.VISIBLE);
            bindSixthSlot(promotionBooks.get(5));
        }
        // Visibility changes need a new measure and layout here, because this view has no parent
        // to trigger one.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 350.0F), View.MeasureSpec.EXACTLY);
        bookListView.measure(widthSpec, heightSpec);
        bookListView.layout(
                0, 0,
                DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()),
                DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 350.0F)
        );
    }

    /**
     * When chineseMode is 2, every string shown here passes through ChineseConverter, including the
     * fixed labels. isFinished equal to 1 shows "完本"; any other value shows "连载".
     */
    public void bindBottomView(BookResponse response) {
        // Without a banner view the book is ignored, so getBottomView must have been called first.
        if (bottomView == null) {
            return;
        }
        // Read once so every text below uses the same conversion setting.
        int chineseMode = ReadSettings.getInstance().getChineseMode();
        File coverFile = new File(StoragePaths.COVER_DIR + response.getBookId() + ".cover");
        if (coverFile.exists()) {
            ((ImageView) bottomView.findViewById(R.id.iv_cover)).setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
        } else {
            ((ImageView) bottomView.findViewById(R.id.iv_cover)).setImageResource(R.mipmap.place_book_icon);
        }
        ((TextView) bottomView.findViewById(R.id.tv_book_name)).setText(chineseMode == 2 ? app.chinese.ChineseConverter.convert(response.getBookName(), false) : response.getBookName());
        ((TextView) bottomView.findViewById(R.id.tv_book_desc)).setText(chineseMode == 2 ? app.chinese.ChineseConverter.convert(response.getBookDescription(), false) : response.getBookDescription());
        ((TextView) bottomView.findViewById(R.id.tv_category)).setText(chineseMode == 2 ? app.chinese.ChineseConverter.convert(response.getBookAuthor(), false) : response.getBookAuthor());
        ((TextView) bottomView.findViewById(R.id.tv_complete)).setText(response.getIsFinished() == 1 ? (chineseMode == 2 ? app.chinese.ChineseConverter.convert("完本", false) : "完本") : (chineseMode == 2 ? app.chinese.ChineseConverter.convert("连载", false) : "连载"));
        // Formats the size and adds 字, e.g. 123456 becomes "12.3万字"; when chineseMode is 2 the
        // whole string is converted below.
        String wordFormatted = formatBookSize(response.getBookSize()) + "字";
        String recommendWord = "精品推荐";
        if (chineseMode == 2) {
            wordFormatted = app.chinese.ChineseConverter.convert(wordFormatted, false);
            recommendWord = app.chinese.ChineseConverter.convert("精品推荐", false);
        }
        ((TextView) bottomView.findViewById(R.id.tv_align)).setText(wordFormatted);
        ((TextView) bottomView.findViewById(R.id.tv_key_word)).setText(recommendWord);
        // Measured and laid out again so the new text and cover are sized, since the view has no
        // parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 110.0F), View.MeasureSpec.EXACTLY);
        bottomView.measure(widthSpec, heightSpec);
        bottomView.layout(
                0, 0,
                DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()),
                DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 110.0F)
        );
    }
}
