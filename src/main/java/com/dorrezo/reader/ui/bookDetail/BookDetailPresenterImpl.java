/*
 * Presenter for the book detail screen. Each request method builds a parameter map keyed by the
 * server's field names, subscribes a ReaderSubscriber to the matching ApiServiceManager call, and
 * passes the result or RestError to the BookDetailCallback held in view. Four request kinds
 * unsubscribe their stored subscriber before starting a new request. detachView unsubscribes all
 * six stored subscribers and then clears view; every later view call is skipped by its null check.
 * A successful addGuardBook goes on to downloadChapters, which fetches chapter index "0" through a
 * Retrofit Call and gives a successful body to ZipExtractor.
 */
package com.dorrezo.reader.ui.bookDetail;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.catalog.ZipExtractor;
import com.dorrezo.reader.utils.UserSessionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The screen calls these methods through BookDetailView, and results go back through
 * BookDetailCallback.
 */
public class BookDetailPresenterImpl implements BookDetailView {
    /**
     * One subscriber per request kind. Keeping them in fields lets a new request or detachView
     * cancel a request still in flight, so its reply no longer reaches the view.
     */
    ReaderSubscriber bookDetailSubscriber;
    ReaderSubscriber commentListSubscriber;
    ReaderSubscriber praiseSubscriber;
    ReaderSubscriber sameAuthorSubscriber;
    ReaderSubscriber recommendSubscriber;
    ReaderSubscriber addGuardSubscriber;
    /**
     * Holds the last chapter download started by downloadChapters; each call overwrites it.
     */
    Call<ResponseBody> downloadCall;
    /**
     * detachView sets this to null, and every call into it is guarded, so replies that arrive
     * after detach are dropped.
     */
    private BookDetailCallback view;

    public BookDetailPresenterImpl(BookDetailCallback view) {
        this.view = view;
    }

    @Override
    public void getRecommendBooks(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        // Cancels the previous recommendation request, so a late reply for an earlier bookId
        // cannot arrive after this one and overwrite its result.
        unsubscribeQuietly(recommendSubscriber);
        recommendSubscriber = new ReaderSubscriber<List<BookResponse>>() {
            @Override
            public void onError(final RestError apiError) {
                super.onError(apiError);
                if (view != null) {
                    view.getRecommendBooksError(apiError);
                }
            }

            @Override
            public void onNext(List<BookResponse> data) {
                super.onNext(data);
                if (view != null) {
                    view.getRecommendBooksSuccess(data);
                }
            }
        };
        ApiServiceManager.getInstance()
                .recommendBooks(params)
                .subscribe(recommendSubscriber);
    }

    @Override
    public void addGuardBook(final String bookId) {
        unsubscribeQuietly(addGuardSubscriber);
        HashMap<String, Object> params = new HashMap<>();
        // The server takes a list of ids, so the single id is wrapped in a one-element array.
        String[] bookIds={bookId};
        params.put("bookIds",bookIds);
        addGuardSubscriber=new ReaderSubscriber<BaseResponse<Object>>(){
            @Override
            public void onNext(BaseResponse<Object> data) {
                super.onNext(data);
                if (view!=null){
                    view.addGuardBookSuccess(data);
                }
                // The first chapter is downloaded after the guard is added, even if the view has
                // already been detached.
                String[] serverIndexes={"0"}; //获取第一章
                downloadChapters(bookId,serverIndexes);
            }

            @Override
            public void onError(RestError apiError) {
                super.onError(apiError);
                if (view != null) {
                    view.addGuardBookError(apiError);
                }
            }
        };
        ApiServiceManager.getInstance().addGuard(params)
                .subscribe(addGuardSubscriber);
    }

    //获取书籍详情
    @Override
    public void getBookDetail(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        unsubscribeQuietly(bookDetailSubscriber);
        bookDetailSubscriber = new ReaderSubscriber<BookDetailResponse>() {
            @Override
            public void onNext(BookDetailResponse bookDetailResponse) {
                super.onNext(bookDetailResponse);
                if (view != null) {
                    view.getBookDetailSuccess(bookDetailResponse);
                }
            }

            @Override
            public void onError(RestError apiError) {
                super.onError(apiError);
                if (view != null) {
                    view.getBookDetailError(apiError);
                }
            }
        };
        ApiServiceManager.getInstance()
                .bookDetail(params)
                .subscribe(bookDetailSubscriber);
    }

    @Override
    public void showBookDetail(final BookDetailResponse response) {
        HashMap<String, Object> params = new HashMap<>();
        String[] books = {response.getBookId()};
        params.put("bookIds", books);
        ApiServiceManager.getInstance().cloudAdd(params)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean o) {
                        BookShelf2.updateSyncStatus(response.getBookId(), 1, UserSessionUtils.getUserId());
                    }
                });
    }

    @Override
    public void getCommentList(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        // The field is replaced without unsubscribing the previous request, so detachView can
        // cancel only the newest comment-list request.
        commentListSubscriber = new ReaderSubscriber<List<CommentListResponse>>() {
            @Override
            public void onError(final RestError apiError) {
                super.onError(apiError);
                if (view != null) {
                    view.getCommentListError(apiError);
                }
            }

            @Override
            public void onNext(List<CommentListResponse> data) {
                super.onNext(data);
                if (view != null) {
                    view.getCommentListSuccess(data);
                }
            }
        };
        ApiServiceManager.getInstance()
                .getBookCommentList(params)
                .subscribe(commentListSubscriber);
    }

    //点赞
    @Override
    public void praiseComment(final String commentId, final String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("commentId", commentId);

        praiseSubscriber = new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean data) {
                super.onNext(data);
                if (view != null) {
                    // Success reports the commentId captured from this call; the Boolean reply
                    // itself is not passed on.
                    view.praiseCommentSuccess(commentId);
                }
            }

            @Override
            public void onError(RestError apiError) {
                super.onError(apiError);
                if (view != null) {
                    view.praiseCommentError(apiError);
                }
            }
        };
        ApiServiceManager.getInstance()
                .praiseComment(params)
                .subscribe(praiseSubscriber);
    }

    @Override
    public void getSameAuthor(final String authorName, final String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("authorName", authorName);
        params.put("bookId", bookId);

        unsubscribeQuietly(sameAuthorSubscriber);
        sameAuthorSubscriber = new ReaderSubscriber<List<BookResponse>>() {
            @Override
            public void onError(final RestError apiError) {
                super.onError(apiError);
                if (view != null) {
                    view.getSameAuthorError(apiError);
                }
            }

            @Override
            public void onNext(List<BookResponse> responses) {
                super.onNext(responses);
                if (view != null) {
                    // Removes the current book from the author's list so the view shows only other
                    // titles. For example, replies A, B and C for bookId B become A and C.
                    List<BookResponse> newList = new ArrayList<>();
                    for (BookResponse s : responses) {
                        if (!bookId.equals(s.getBookId())) {
                            newList.add(s);
                        }
                    }
                    view.getSameAuthorSuccess(newList);
                }
            }
        };
        ApiServiceManager.getInstance()
                .sameAuthor(params)
                .subscribe(sameAuthorSubscriber);
    }

    @Override
    public void detachView() {
        unsubscribeQuietly(bookDetailSubscriber);
        unsubscribeQuietly(commentListSubscriber);
        unsubscribeQuietly(praiseSubscriber);
        unsubscribeQuietly(sameAuthorSubscriber);
        unsubscribeQuietly(recommendSubscriber);
        unsubscribeQuietly(addGuardSubscriber);
        view = null;
    }

    @Override
    public void getBookInfo(String bookId, ReaderSubscriber<Book> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        ApiServiceManager.getInstance().bookInfo(params).subscribe(subscriber);
    }

    /**
     * Cancels a subscriber if it needs it. It skips null fields, meaning no request was made, and
     * subscribers that are already unsubscribed.
     */
    public void unsubscribeQuietly(ReaderSubscriber subscriber) {
        if (null != subscriber && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
    }

    /**
     * 下载可免费章节
     */
    public void downloadChapters(final String bookId, String[] chapterIndexes) {
        // The request carries the bookId and the chapter index array. The progress listener below
        // is empty, so download progress is not reported anywhere.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterIndexes", chapterIndexes);
        downloadCall = ApiServiceManager.getInstance().downloadEnableChapters(params, new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {

            }
        });
        // enqueue runs the request asynchronously. On a 2xx reply the whole response is handed to
        // a ZipExtractor built with a null argument, together with bookId; non-2xx replies and
        // failures do nothing.
        downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ZipExtractor unzipUtils = new ZipExtractor(null);
                    unzipUtils.extract(bookId, response);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

}
