/*
 * Contract a catalog screen implements toward its CatalogCallback. Through it a presenter toggles
 * loading, reports unlocked or downloaded chapters, hands over a loaded book and asks for a reward
 * video.
 */
package com.dorrezo.reader.ui.catalog;

import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.share.BaseView;

import java.util.HashMap;

public interface CatalogPresenter extends BaseView<CatalogCallback> {

    void setLoading(boolean result);

    void onChapterUnlocked(String bookId, int downloadType);

    void onChapterDownloaded(String bookId, int downloadType);


    void onBookChapterResult(Book book, String bookId, boolean downloadFlag);

    void showRewardVideo(int downloadFlag, boolean rechargeCallback, String from,
                         HashMap<String, String> orderinfo);
}
