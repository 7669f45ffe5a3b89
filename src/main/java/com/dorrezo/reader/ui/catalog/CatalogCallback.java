package com.dorrezo.reader.ui.catalog;

/**
 * Callbacks for loading a book's chapters, reporting errors and closing the view.
 */
public interface CatalogCallback {
    public void loadChapters(String bookId, boolean showLoading);

    void showError(int statusCode, String errorName);

    void close();

}
