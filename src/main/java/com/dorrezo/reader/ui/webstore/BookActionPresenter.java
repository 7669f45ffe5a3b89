/*
 * Runs web-store book actions through ApiServiceManager as Rx requests and reports the results to
 * a BookActionCallback: adding to the shelf, adding a guard, loading book info, rewarding and
 * sending flowers. Each action keeps its own subscriber field. Starting an action unsubscribes
 * that field's previous subscriber, so only the latest request of each kind can reach the view.
 * Each subscriber callback that touches the view checks it for null first, so a nulled view
 * silences late responses.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BookActionPresenter {
    /**
     * Receiver of all results. It is package-private and may be null, in which case the
     * subscribers' callbacks drop their results.
     */
    BookActionCallback view;
    /**
     * Subscriber of the most recent addToShelf call; it is replaced on each call.
     */
    ReaderSubscriber<Boolean> addShelfSubscriber;

    public BookActionPresenter(BookActionCallback view) {
        this.view = view;
    }

    /**
     * Unsubscribes a still-active subscriber so a superseded request no longer delivers; a null or
     * already unsubscribed one is left alone.
     */
    private void cancelSubscription(ReaderSubscriber<?> subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Adds a book to the cloud shelf. A stored copy whose insert time BookAccessUtils.isRecent
     * accepts is used directly. Otherwise the book info is fetched first and flatMapped into
     * cloudAdd, so one subscriber sees the outcome of either path.
     */
    public void addToShelf(final String bookId) {
        cancelSubscription(addShelfSubscriber);
        addShelfSubscriber = new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                super.onNext(success);
                // Any emitted value, true or false, marks the book's sync status as 1 for the
                // current user.
                BookShelf2.updateSyncStatus(bookId, 1, UserSessionUtils.getUserId());
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                // Errors from the book-info fetch or from the cloud add land here; they are
                // dropped when no view is attached.
                if (view == null) {
                    return;
                }
                view.showError(error.getCode(), error.getMsg());
            }
        };

        List<Book> books = Book.queryByBookId(bookId);
        // Only the first matching row is considered; an empty result or a stale insert time takes
        // the network path.
        if (!books.isEmpty() && BookAccessUtils.isRecent(books.get(0).getInsertTime())) {
            // The view is told before the request is sent, so it hears of the add even if cloudAdd
            // later fails.
            view.onBookAddingToShelf(books.get(0));
            HashMap<String, Object> bookidMap1 = new HashMap<>();
            // The request carries an array under bookIds, here holding the single id.
            bookidMap1.put("bookIds", new String[]{books.get(0).getBookId()});
            ApiServiceManager.getInstance().cloudAdd(bookidMap1)
                    .subscribe(addShelfSubscriber);
        } else {
            final HashMap<String, Object> bookMap = new HashMap<>();
            bookMap.put("bookId", bookId);
            ApiServiceManager.getInstance().bookInfo(bookMap)
                    .flatMap(new Func1<Book, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Book book) {
                            // Runs once the book info arrives, before cloudAdd is subscribed; the
                            // cloud add uses the id from the returned book.
                            view.onBookAddingToShelf(book);
                            HashMap<String, Object> bookidMap1 = new HashMap<>();
                            bookidMap1.put("bookIds", new String[]{book.getBookId()});
                            return ApiServiceManager.getInstance().cloudAdd(bookidMap1);
                        }
                    })
                    .subscribe(addShelfSubscriber);
        }
    }

    /**
     * Subscriber of the latest addGuard2 call.
     */
    ReaderSubscriber<BaseResponse<Object>> addGuardSubscriber;

    /**
     * Adds a guard for one book. On success the view gets the raw response together with the
     * requested id captured from the argument.
     */
    public void addGuard2(final String bookId) {
        cancelSubscription(addGuardSubscriber);
        HashMap<String, Object> request = new HashMap<>();
        request.put("bookIds", new String[] {bookId});
        addGuardSubscriber = new ReaderSubscriber<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> response) {
                super.onNext(response);
                if (view != null) {
                    view.onGuardAdded(response, bookId);
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view != null) {
                    view.addGuardBookError(error);
                }
            }
        };
        ApiServiceManager.getInstance().addGuard(request)
                .subscribe(addGuardSubscriber);
    }

    ReaderSubscriber<Book> bookInfoSubscriber;

    /**
     * Always fetches book info from the server, with no local lookup, and hands it to
     * onBookInfoLoaded.
     */
    public void loadBookInfo(String bookId) {
        cancelSubscription(bookInfoSubscriber);
        bookInfoSubscriber = new ReaderSubscriber<Book>() {
            @Override
            public void onNext(Book b) {
                super.onNext(b);
                if (view == null) {
                    return;
                }
                view.onBookInfoLoaded(b);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view == null) {
                    return;
                }
                view.showError(error.getCode(), error.getMsg());
            }
        };

        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);
        ApiServiceManager.getInstance().bookInfo(bookMap)
                .subscribe(bookInfoSubscriber);
    }

    ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>> rewardSubscriber;

    /**
     * Sends a reward with all values passed as strings: songNumStr goes under num, flowerNumStr
     * under quantity and flowerType under giftId. The map is local, so building it before
     * cancelling the old subscriber has no effect on that subscriber.
     */
    public void reward2(String bookId, String songNumStr, String flowerNumStr, String flowerType) {
        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);
        bookMap.put("num", songNumStr);
        bookMap.put("quantity", flowerNumStr);
        bookMap.put("giftId", flowerType);

        cancelSubscription(rewardSubscriber);
        rewardSubscriber = new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
            @Override
            public void onNext(BaseResponse<RewardFlowerSuccessResponse> response) {
                if (view == null) {
                    return;
                }
                view.rewardSuccess(response);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view == null) {
                    return;
                }
                // On failure the view first shows the error and then gets rewardError as a
                // separate signal.
                view.showError(error.getCode(), error.getMsg());
                view.rewardError();
            }

            @Override
            public void onCompleted() {

            }
        };
        ApiServiceManager.getInstance().reward(bookMap)
                .subscribe(rewardSubscriber);
    }

    ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>> sendFlowersSubscriber;
    /**
     * Sends flowers with only the book id and flowerNumStr under num. A failure reports showError
     * followed by sendFlowersError.
     */
    public void sendFlowers2(String bookId, String flowerNumStr) {
        cancelSubscription(sendFlowersSubscriber);
        sendFlowersSubscriber = new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
            @Override
            public void onNext(BaseResponse<RewardFlowerSuccessResponse> response) {
                if (view == null) {
                    return;
                }
                view.onFlowersSent(response);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view == null) {
                    return;
                }
                view.showError(error.getCode(), error.getMsg());
                view.sendFlowersError();
            }

            @Override
            public void onCompleted() {

            }
        };
        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);
        bookMap.put("num", flowerNumStr);

        ApiServiceManager.getInstance().sendFlowers(bookMap)
                .subscribe(sendFlowersSubscriber);
    }
}
