package com.dorrezo.reader.utils;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The books that come with the app and wait to be put on the shelf, kept as a JSON list in the
 * data folder; each one's chapters wait in the cache folder as "<bookId>.zl".
 */
public class BookCacheManager {
    private static BookCacheManager instance;
    private final File file = new File(StoragePaths.DATA_DIR + "inner_books.json");
    private List<BookResponse> books;

    public static synchronized BookCacheManager getInstance() {
        if (instance == null) {
            instance = new BookCacheManager();
        }
        return instance;
    }

    /** Whether the list has been written at least once. */
    public boolean isInitialized() {
        return file.exists();
    }

    public synchronized List<BookResponse> getBooks() {
        if (books == null) {
            List<BookResponse> read = SharedGson.getInstance().getGson().fromJson(
                    FileUtils.readFileToString(file), new TypeToken<List<BookResponse>>() {
                    }.getType());
            books = read == null ? new ArrayList<BookResponse>() : read;
        }
        return new ArrayList<>(books);
    }

    public List<BookResponse> getCachedBooks() {
        return getBooks();
    }

    public List<BookResponse> getPendingBooks() {
        return getBooks();
    }

    public synchronized void removeBook(String bookId) {
        getBooks();
        for (int i = books.size() - 1; i >= 0; i--) {
            if (books.get(i) != null && String.valueOf(bookId).equals(books.get(i).getBookId())) {
                books.remove(i);
            }
        }
        save();
    }

    public void removePendingBook(String bookId) {
        removeBook(bookId);
    }

    public synchronized void clearPendingBooks() {
        books = new ArrayList<>();
        save();
    }

    /** Puts every waiting book into the database and on the user's shelf, unless it is there. */
    public void insertBooks(String userId) {
        long now = System.currentTimeMillis() / 1000;
        for (BookResponse response : getBooks()) {
            if (response == null) {
                continue;
            }
            Book book = Book.fromBookResponse(response);
            Book.save(book);
            if (BookShelf2.findByBookAndUser(book.getBookId(), userId).isEmpty()) {
                BookShelf2.insert(BookShelf2.create(LongParseUtils.parseStringToLong(userId), book.getBookId(), 0, now, 0L, 2L));
            }
        }
    }

    private void save() {
        FileUtils.writeStringToFile(file, SharedGson.getInstance().getGson().toJson(books));
    }
}
