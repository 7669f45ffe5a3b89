package com.dorrezo.reader.ui.catalog;

/**
 * Catalog actions: load a book's chapters, fetch its purchased chapters, close the view.
 */
public interface CatalogCallback {
    public void loadBookChapters(String bookId, boolean showLoading);

    void syncChapterList(int index, String bookId);

    void close();

}
