/*
 * Wraps a Retrofit ApiService proxy in a lazily created singleton and gives callers one wrapper
 * method for each server call they need. Most wrappers take the endpoint's Observable of a
 * BaseResponse envelope and unwrap or convert its payload in a map step. They run the request and
 * that step on a background scheduler and deliver the result on the Android main thread. Some
 * wrappers turn a nonzero response code into a thrown RestError, which reaches the subscriber's
 * onError; others ignore the code or pass the envelope through unchanged. Login-related wrappers
 * also write side state: the saved token, app preferences, a per-user channels file and the reader
 * info cache. Wrappers that return Call hand back an unexecuted Retrofit call, which the caller
 * must execute or enqueue.
 */
package com.dorrezo.reader.api;

import android.os.Build;
import android.text.TextUtils;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.RbtRequset;
import com.dorrezo.reader.api.model.RbtResponse;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.progress.ServiceGenerator;
import com.dorrezo.reader.api.progress.listener.ProgressRequestListener;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookInviteCodeResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.ChannelResponse;
import com.dorrezo.reader.api.response.CheckMobileNumResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.api.response.DanmuResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.api.response.FontResponse;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.api.response.MsgResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.api.response.Pocket2DorrezoResponse;
import com.dorrezo.reader.api.response.ReadTimeResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.api.response.SearchSuggest;
import com.dorrezo.reader.api.response.SettingAgreementBean;
import com.dorrezo.reader.api.response.ShelfSuggestResponse;
import com.dorrezo.reader.api.response.SignResponse;
import com.dorrezo.reader.api.response.TeenModeBookResponse;
import com.dorrezo.reader.api.response.TeenModeStatusResponse;
import com.dorrezo.reader.api.response.ToutiaoVideoResponse;
import com.dorrezo.reader.api.response.UserConfResponse;
import com.dorrezo.reader.api.response.UserInfoResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.Message2;
import com.dorrezo.reader.event.ToggleState;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.service.InnerBookService;
import com.dorrezo.reader.ui.home.SearchActivity;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.cache.ReaderInfoCache;

import retrofit2.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Callers reach the shared instance through getInstance and subscribe to the returned Observables.
 * These are built by Retrofit's Rx adapter, so no request is sent until something subscribes, and
 * each new subscription sends the request again.
 */
public class ApiServiceManager {
    /**
     * Built once in the private constructor and used by the wrappers below. downloadEnableChapters
     * is the exception: it builds a separate service carrying a progress listener. The field is
     * not final because the deprecated constructor also assigns it.
     */
    private ApiService apiService;

    /**
     * Must be volatile for the double-checked locking in getInstance. Without it, another thread
     * could see a non-null reference before the constructor's write to apiService is visible to
     * it.
     */
    private volatile static ApiServiceManager INSTANCE = null;

    private ApiServiceManager(){
        // The chain runs in order: OkHttpManager supplies the HTTP client, RetrofitManager wraps
        // it in a Retrofit instance, and create generates the ApiService implementation. Whatever
        // those two managers configure applies to every request made through this field.
        apiService = RetrofitManager.getInstance().provideRetrofit(
        		OkHttpManager.getInstance().provideOkHttpClient()).create(ApiService.class);
    }

    public static ApiServiceManager getInstance(){
        // The first null check skips locking on every call once the instance exists. The second
        // check, inside the lock, stops two threads that both saw null from each building an
        // instance.
        if(INSTANCE == null) {
            synchronized (ApiServiceManager.class) {
                if(INSTANCE == null) {
                    INSTANCE = new ApiServiceManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Lets a caller supply its own ApiService. An object built this way is separate from the
     * singleton, and getInstance never returns it. So the channel fetch inside login, which calls
     * getInstance, still goes through the shared instance.
     */
    @Deprecated
    public ApiServiceManager(ApiService apiService){
        this.apiService = apiService;
    }

    /**
     * Fetches the current account and turns the LoginResponse payload into a User. It also saves
     * the token and, for device-only accounts, the auto-account preferences.
     */
    public Observable<User> account() {
        // With subscribeOn(io) below, this step runs on the IO pool. Any exception thrown here,
        // such as a null payload or a bad user id, is delivered to onError instead of a User.
        return apiService.account().map(new Func1<BaseResponse<LoginResponse>, User>() {
            @Override
            public User call(BaseResponse<LoginResponse> response) {
                LoginResponse loginResponse = response.getData();
                User user = new User();
                user.setAvatarUrl(loginResponse.getAvatarUrl());
                user.setBalance(loginResponse.getBalance());
                user.setSubBalance(loginResponse.getSubBalance());
                user.setDeviceOnly(loginResponse.getDeviceOnly());
                user.setMobileNum(loginResponse.getMobileNum());
                user.setNickName(loginResponse.getNickName());
                user.setToken(loginResponse.getToken());
                // The user id arrives as a String and is parsed to int. A non-numeric or null id
                // throws NumberFormatException, which ends the stream with onError. For example,
                // "123" becomes 123.
                user.setUserId(Integer.parseInt(loginResponse.getUserId()));
                user.setUserName(loginResponse.getUserName());
                user.setGender(loginResponse.getGender());
                user.setNicknameEditable(loginResponse.getNickNameEditable());
                user.setLevel(loginResponse.getLevel());
                user.setFlower(loginResponse.getFlower());
                user.setIsAuthor(loginResponse.getIsAuthor());
                user.setIsAdUser(loginResponse.getIsAdUser());
                user.setOrigChannel(loginResponse.getOrigChannel());
                user.setRegistertime(loginResponse.getRegisterTime());
                user.setOrigversion(loginResponse.getOrigVersion());
                user.setMembershipEndTime(loginResponse.getMembershipEndTime());
                user.setPersonalProfile(loginResponse.getPersonalProfile());
                // Storing the token is a side effect of mapping. It therefore happens on the
                // background thread, before the subscriber receives the User.
                TokenUtils.saveToken(loginResponse.getToken());
                // Only a deviceOnly value of exactly 1 writes the auto_account_nickname and
                // auto_account_user_id preferences. Any other value leaves the previously stored
                // values as they were.
                if (loginResponse.getDeviceOnly() == 1){
                    PrefsUtils.putAppString("auto_account_nickname", loginResponse.getNickName());
                    PrefsUtils.putAppString("auto_account_user_id", loginResponse.getUserId());
                }
                return user;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the raw envelope through, so the caller must check its code itself.
     */
    public Observable<BaseResponse<Object>> addGuard(HashMap<String, Object> options) {
        return apiService.addGuard(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse<AppConfResponse>> appConf(HashMap<String, Object> options) {
        return apiService.appConf(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the Call without running it and applies no scheduler. The caller decides between
     * execute, which blocks and so belongs off the main thread, and enqueue.
     */
    public Call<ResponseBody> appConfInService(HashMap<String, Object> options) {
        return apiService.appConfInService(options);
    }

    /**
     * Unwraps the payload without looking at the response code.
     */
    public Observable<List<BookResponse>> authorBooks(HashMap<String, Object> options) {
        return apiService.authorBooks(options).map(new Func1<BaseResponse<List<BookResponse>>, List<BookResponse>>() {
            @Override
            public List<BookResponse> call(BaseResponse<List<BookResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts each BookResponse to a Book, keeping server order. An empty payload gives an empty
     * list; a null payload throws in the loop and arrives as onError.
     */
    public Observable<List<Book>> autoBuyList() {
        return apiService.autoBuyList().map(new Func1<BaseResponse<List<BookResponse>>, List<Book>>() {
            @Override
            public List<Book> call(BaseResponse<List<BookResponse>> response) {
                List<Book> books = new ArrayList<>();
                List<BookResponse> bookResponseList = response.getData();
                for (BookResponse bookResponse : bookResponseList) {
                    books.add(Book.fromBookResponse(bookResponse));
                }
                return books;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the barrage entries without checking the response code.
     */
    public Observable<List<DanmuResponse>> bookBarrage(HashMap<String, Object> options) {
        return apiService.bookBarrage(options).map(new Func1<BaseResponse<List<DanmuResponse>>, List<DanmuResponse>>() {
            @Override
            public List<DanmuResponse> call(BaseResponse<List<DanmuResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the book detail payload without checking the response code.
     */
    public Observable<BookDetailResponse> bookDetail(HashMap<String, Object> options) {
        return apiService.bookDetail(options).map(new Func1<BaseResponse<BookDetailResponse>, BookDetailResponse>() {
            @Override
            public BookDetailResponse call(BaseResponse<BookDetailResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts the single BookResponse payload with Book.fromBookResponse.
     */
    public Observable<Book> bookInfo(HashMap<String, Object> options) {
        return apiService.bookInfo(options).
                map(new Func1<BaseResponse<BookResponse>, Book>() {
                    @Override
                    public Book call(BaseResponse<BookResponse> response) {
                        return Book.fromBookResponse(response.getData());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same conversion as bookInfo, applied to each element in order. The result is a new
     * ArrayList, separate from the payload list.
     */
    public Observable<List<Book>> bookInfoArray(HashMap<String, Object> options) {
        return apiService.bookInfoArray(options).
                map(new Func1<BaseResponse<List<BookResponse>>, List<Book>>() {
                    @Override
                    public List<Book> call(BaseResponse<List<BookResponse>> response) {
                        List<BookResponse> bookResponseList = response.getData();
                        List<Book> bookList = new ArrayList<>();
                        for (BookResponse bookResponse : bookResponseList) {
                            bookList.add(Book.fromBookResponse(bookResponse));
                        }
                        return bookList;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Turns each SearchSuggest into the search screen's SuggestItem through SuggestItem.ofSuggest,
     * so the caller receives items ready for display.
     */
    public Observable<List<SearchActivity.SuggestItem>> bookSearchSuggest(HashMap<String, Object> options) {
        Observable<BaseResponse<List<SearchSuggest>>> bookSearchSuggestObservable = apiService.bookSearchSuggest(options);
        return bookSearchSuggestObservable.
                map(new Func1<BaseResponse<List<SearchSuggest>>, List<SearchActivity.SuggestItem>>() {
                    @Override
                    public List<SearchActivity.SuggestItem> call(BaseResponse<List<SearchSuggest>> searchSuggestResponse) {
                        List<SearchSuggest> suggests = searchSuggestResponse.getData();
                        List<SearchActivity.SuggestItem> suggestItems = new ArrayList<>();
                        for (SearchSuggest suggest : suggests) {
                            suggestItems.add(SearchActivity.SuggestItem.ofSuggest(suggest));
                        }
                        return suggestItems;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Code 0 emits true; any other code throws RestError carrying the server's code and message.
     * The Observable therefore never emits false: failure shows up only through onError.
     */
    public Observable<Boolean> cancelAutoBuy(HashMap<String, Object> options) {
        return apiService.cancelAutoBuy(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        // Throwing inside map is how a server-side refusal becomes onError.
                        // RestError must be unchecked, because call() declares no checked
                        // exceptions.
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the raw envelope through; the caller reads the code and message.
     */
    public Observable<BaseResponse<Object>> cancelGuard(HashMap<String, Object> options) {
        return apiService.cancelGuard(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the userConf endpoint but keeps only the subscription list from its payload. userConf
     * below returns the whole payload from the same endpoint.
     */
    public Observable<List<ChannelResponse>> channelList(HashMap<String, Object> options) {
        return apiService.userConf(options).map(new Func1<BaseResponse<UserConfResponse>, List<ChannelResponse>>() {
            @Override
            public List<ChannelResponse> call(BaseResponse<UserConfResponse> response) {
                List<ChannelResponse> ret;
                // A null envelope or payload yields an empty list instead of an error, so
                // subscribers can iterate the result without a null check.
                if (response != null && response.getData() != null) {
                    ret = response.getData().getSubscription();
                }
                else {
                    ret = new ArrayList<>();
                }
                return ret;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same success-or-RestError rule as cancelAutoBuy: code 0 means true, and any other code goes
     * to onError.
     */
    public Observable<Boolean> chapterFeedback(HashMap<String, Object> options) {
        return apiService.chapterFeedback(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true only when registered equals 1; 0 or any other value emits false. A null payload
     * throws here and reaches onError.
     */
    public Observable<Boolean> checkMobileNum (HashMap<String, Object> options) {
        return apiService.checkMobileNum(options).map(new Func1<BaseResponse<CheckMobileNumResponse>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<CheckMobileNumResponse> response) {
                return response.getData().getRegistered() == 1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the update payload without checking the response code.
     */
    public Observable<AppUpdateResponse> checkUpdate() {
        return apiService.checkUpdate().
                map(new Func1<BaseResponse<AppUpdateResponse>, AppUpdateResponse>() {
                    @Override
                    public AppUpdateResponse call(BaseResponse<AppUpdateResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true for every response, whatever its code. Only transport or parsing failures reach
     * onError, so true means the server replied, not that it accepted the request.
     */
    public Observable<Boolean> cloudAdd(HashMap<String, Object> options) {
        return apiService.cloudAdd(options).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> response) {
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same rule as cloudAdd: any response that parses emits true.
     */
    public Observable<Boolean> cloudDelete(HashMap<String, Object> options) {
        return apiService.cloudDelete(options).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> response) {
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts the synced BookResponse list to Books in server order. A null payload throws in the
     * loop and arrives as onError.
     */
    public Observable<List<Book>> cloudSync(HashMap<String, Object> options) {
        return apiService.cloudSync(options).map(new Func1<BaseResponse<List<BookResponse>>, List<Book>>() {
            @Override
            public List<Book> call(BaseResponse<List<BookResponse>> response) {
                List<BookResponse> bookResponseList = response.getData();
                List<Book> bookList = new ArrayList<>();
                for (BookResponse bookResponse : bookResponseList) {
                    bookList.add(Book.fromBookResponse(bookResponse));
                }
                return bookList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The map step returns its input unchanged. The caller gets the full envelope and must check
     * the code itself.
     */
    public Observable<BaseResponse<Object>> comment(HashMap<String, Object> options) {
        return apiService.comment(options)
                .map(new Func1<BaseResponse<Object>, BaseResponse<Object>>() {
                    @Override
                    public BaseResponse<Object> call(BaseResponse<Object> response) {
                        return response;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps the downloadChapterList endpoint. With no map step, the endpoint's
     * DownloadFileResponse is delivered directly.
     */
    public Observable<DownloadFileResponse> downloadChapterZip(HashMap<String, Object> options) {
        return apiService.downloadChapterList(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses Schedulers.newThread, so each subscription runs the request on a fresh thread instead
     * of the shared IO pool.
     */
    public Observable<DownloadFileResponse> downloadChapters(Map<String, Object> options) {
        return apiService.downloadChapters(options)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes the download URL as its only argument and delivers the endpoint's DownloadFileResponse
     * without a map step.
     */
    public Observable<DownloadFileResponse> downloadCover(String downloadUrl) {
        return apiService.downloadCover(downloadUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a separate ApiService through ServiceGenerator so the response listener receives
     * progress as the body downloads. The returned Call is not run; the caller must execute or
     * enqueue it.
     */
    public Call<ResponseBody> downloadEnableChapters(Map<String, Object> options, ProgressResponseListener responseListener) {
        // This local variable hides the field, so the request goes through the listener-equipped
        // service and not the shared one.
        ApiService apiService = ServiceGenerator.createResponseService(ApiService.class, responseListener);
        return apiService.downloadEnableChapters(options);
    }

    /**
     * Maps the LoginResponse to a User with the same fields as account. It then wraps the User in
     * a new envelope instead of emitting it bare.
     */
    public Observable<BaseResponse<User>> edit(HashMap<String, Object> options) {
        return apiService.edit(options).map(new Func1<BaseResponse<LoginResponse>, BaseResponse<User>>() {
            @Override
            public BaseResponse<User> call(BaseResponse<LoginResponse> response) {
                LoginResponse loginResponse = response.getData();
                User user = new User();
                user.setAvatarUrl(loginResponse.getAvatarUrl());
                user.setBalance(loginResponse.getBalance());
                user.setSubBalance(loginResponse.getSubBalance());
                user.setDeviceOnly(loginResponse.getDeviceOnly());
                user.setMobileNum(loginResponse.getMobileNum());
                user.setNickName(loginResponse.getNickName());
                user.setToken(loginResponse.getToken());
                user.setUserId(Integer.parseInt(loginResponse.getUserId()));
                user.setUserName(loginResponse.getUserName());
                user.setGender(loginResponse.getGender());
                user.setNicknameEditable(loginResponse.getNickNameEditable());
                user.setLevel(loginResponse.getLevel());
                user.setFlower(loginResponse.getFlower());
                user.setIsAuthor(loginResponse.getIsAuthor());
                user.setIsAdUser(loginResponse.getIsAdUser());
                user.setOrigChannel(loginResponse.getOrigChannel());
                user.setRegistertime(loginResponse.getRegisterTime());
                user.setOrigversion(loginResponse.getOrigVersion());
                user.setMembershipEndTime(loginResponse.getMembershipEndTime());
                user.setPersonalProfile(loginResponse.getPersonalProfile());
                // The response's code and message are copied so the caller can still check them.
                // Unlike account and login, this wrapper does not save the token.
                BaseResponse<User> userBaseResponse = new BaseResponse<>();
                userBaseResponse.setCode(response.getCode());
                userBaseResponse.setMessage(response.getMessage());
                userBaseResponse.setData(user);
                return userBaseResponse;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Code 0 emits true; any other code throws RestError into onError.
     */
    public Observable<Boolean> feedback(HashMap<String, Object> options) {
        return apiService.feedback(options).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> response) {
                if (response.getCode() == 0) {
                    return true;
                }
                throw new RestError(response.getCode(), response.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the feedback list without checking the response code.
     */
    public Observable<List<FeedBackResponse>> feedbackList(HashMap<String, Object> options) {
        return apiService.feedbackList(options).
                map(new Func1<BaseResponse<List<FeedBackResponse>>, List<FeedBackResponse>>() {
                    @Override
                    public List<FeedBackResponse> call(BaseResponse<List<FeedBackResponse>> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the font list; it takes no options.
     */
    public Observable<List<FontResponse>> fontList() {
        return apiService.fontList().map(new Func1<BaseResponse<List<FontResponse>>, List<FontResponse>>() {
            @Override
            public List<FontResponse> call(BaseResponse<List<FontResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the request object as the endpoint receives it. The request runs on a new thread per
     * subscription and is delivered with no map step.
     */
    public Observable<RbtResponse> getAd(RbtRequset requset) {
        return apiService.getAd(requset)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the comment list without checking the response code.
     */
    public Observable<List<CommentListResponse>> getBookCommentList(HashMap<String, Object> options) {
        return apiService.getBookCommentList(options).map(new Func1<BaseResponse<List<CommentListResponse>>, List<CommentListResponse>>() {
            @Override
            public List<CommentListResponse> call(BaseResponse<List<CommentListResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Extracts only the icode string from the payload. A null payload throws and reaches onError.
     */
    public Observable<String> getBookInviteCode(HashMap<String, Object> options) {
        return apiService.getBookInviteCode(options).map(new Func1<BaseResponse<BookInviteCodeResponse>, String>() {
            @Override
            public String call(BaseResponse<BookInviteCodeResponse> response) {
                return response.getData().getIcode();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts each MsgResponse with Message2.fromResponse, keeping server order. A null payload
     * throws in the loop and reaches onError.
     */
    public Observable<List<Message2>> getMessage(HashMap<String, Object> options) {
        return apiService.getMessageList(options).
                map(new Func1<BaseResponse<List<MsgResponse>>, List<Message2>>() {
                    @Override
                    public List<Message2> call(BaseResponse<List<MsgResponse>> response) {
                        List<Message2> messages = new ArrayList<>();
                        List<MsgResponse> msgResponseList = response.getData();
                        for (MsgResponse msgResponse : msgResponseList) {
                            messages.add(Message2.fromResponse(msgResponse));
                        }
                        return messages;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same endpoint and conversion as getMessage. It differs only in running the request on a new
     * thread per subscription instead of the IO pool.
     */
    public Observable<List<Message2>> getMessageBackService(HashMap<String, Object> options) {
        return apiService.getMessageList(options).
                map(new Func1<BaseResponse<List<MsgResponse>>, List<Message2>>() {
                    @Override
                    public List<Message2> call(BaseResponse<List<MsgResponse>> response) {
                        List<Message2> messages = new ArrayList<>();
                        List<MsgResponse> msgResponseList = response.getData();
                        for (MsgResponse msgResponse : msgResponseList) {
                            messages.add(Message2.fromResponse(msgResponse));
                        }
                        return messages;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the agreement list; it takes no options.
     */
    public Observable<List<SettingAgreementBean>> getSettingAgreement() {
        return apiService.getSettingAgreement()
                .map(new Func1<BaseResponse<List<SettingAgreementBean>>, List<SettingAgreementBean>>() {
                    @Override
                    public List<SettingAgreementBean> call(BaseResponse<List<SettingAgreementBean>> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the shelf suggestions without checking the response code.
     */
    public Observable<List<ShelfSuggestResponse>> getShelfSuggest() {
        return apiService.getShelfSuggest()
                .map(new Func1<BaseResponse<List<ShelfSuggestResponse>>, List<ShelfSuggestResponse>>() {
                    @Override
                    public List<ShelfSuggestResponse> call(BaseResponse<List<ShelfSuggestResponse>> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the payload only when the code is 0. Any other code throws RestError, so a failed
     * request never emits a list.
     */
    public Observable<List<TeenModeBookResponse>> getTeenModeBookList(HashMap<String, Object> options) {
        return apiService.getTeenModeBookList(options).
                map(new Func1<BaseResponse<List<TeenModeBookResponse>>, List<TeenModeBookResponse>>() {
                    @Override
                    public List<TeenModeBookResponse> call(BaseResponse<List<TeenModeBookResponse>> response) {
                        if (response.getCode() == 0) {
                            return response.getData();
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The user id goes to the endpoint as a plain argument, not inside an options map. Code 0
     * emits the payload; any other code throws RestError.
     */
    public Observable<TeenModeStatusResponse> getTeenModeStatus(String userId) {
        return apiService.getTeenModeStatus(userId).
                map(new Func1<BaseResponse<TeenModeStatusResponse>, TeenModeStatusResponse>() {
                    @Override
                    public TeenModeStatusResponse call(BaseResponse<TeenModeStatusResponse> response) {
                        if (response.getCode() == 0) {
                            return response.getData();
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the read-time payload without checking the response code.
     */
    public Observable<ReadTimeResponse> getUserReadTime() {
        return apiService.getUserReadTime()
                .map(new Func1<BaseResponse<ReadTimeResponse>, ReadTimeResponse>() {
                    @Override
                    public ReadTimeResponse call(BaseResponse<ReadTimeResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches an arbitrary URL and emits the raw body. The caller must read and close that body.
     * The request runs on a new thread per subscription.
     */
    public Observable<ResponseBody> httpGet(String url) {
        return apiService.httpGet(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the promotion book list without checking the response code.
     */
    public Observable<List<BookResponse>> lastchapterPromotionbooks(HashMap<String, Object> options) {
        return apiService.lastchapterPromotionbooks(options).
                map(new Func1<BaseResponse<List<BookResponse>>, List<BookResponse>>() {
                    @Override
                    public List<BookResponse> call(BaseResponse<List<BookResponse>> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs in with the options after adding a default wxid and device parameters. In the map step
     * it saves the token and starts a background channel fetch. It then records the login route in
     * preferences, clears the reader info cache, builds the User and notifies InnerBookService of
     * the user id.
     */
    public Observable<User> login(final HashMap<String, Object> options) {
        final HashMap<String, Object> finalOptions;
        // Adds the channel id as wxid only if the caller gave none and the channel id is
        // non-empty. This writes into the caller's own map, so the caller sees the added key
        // afterwards.
        if (!options.containsKey("wxid") && !TextUtils.isEmpty(DeviceUtils.getChannelId())) {
            options.put("wxid", DeviceUtils.getChannelId());
        }
        // Whatever map addDeviceParams returns is what the request sends. The via lookups below
        // read the original options, not this map.
        finalOptions = DeviceUtils.addDeviceParams(options);
        return apiService
                .login(finalOptions)
                .map(new Func1<BaseResponse<LoginResponse>, User>() {
                    @Override
                    public User call(BaseResponse<LoginResponse> response) {
                        LoginResponse loginResponse = response.getData();
                        // Copied to a final local so the anonymous subscriber below can use it to
                        // name the channels file.
                        final String userId = loginResponse.getUserId();
                        // The token is saved before the channel request below is started and
                        // before the rest of the mapping runs.
                        TokenUtils.saveToken(loginResponse.getToken());
                        final HashMap<String, Object> channelOptions = new HashMap<>();
                        // The channel request sends only the device's Android SDK level, as a
                        // string, for example "29".
                        channelOptions.put("deviceSDK", String.valueOf(Build.VERSION.SDK_INT));
                        // Fire-and-forget: this subscription runs on its own schedulers, and the
                        // login result does not wait for it. If it fails, onError handles the
                        // error and login still emits its User.
                        ApiServiceManager.getInstance().channelList(channelOptions)
                                .subscribe(new ReaderSubscriber<List<ChannelResponse>>(){
                                    @Override
                                    public void onError(RestError e) {
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onNext(List<ChannelResponse> channelResponses) {
                                        super.onNext(channelResponses);
                                        // Each ChannelResponse is converted through
                                        // ChannelResponse.map into a raw list, which is then
                                        // serialized with the shared Gson.
                                        List channels = new ArrayList<>();
                                        for (ChannelResponse channelResponse : channelResponses) {
                                            channels.add(ChannelResponse.map(channelResponse));
                                        }
                                        // The path is DATA_DIR followed directly by the user id
                                        // and "channels.json". For user id "123" the file is
                                        // DATA_DIR + "123channels.json", and each login rewrites
                                        // it.
                                        FileUtils.writeStringToFile(
                                                new File(StoragePaths.DATA_DIR + userId + "channels." + "json"),
                                                SharedGson.getInstance().getGson().toJson(channels));
                                        // ToggleState is posted only after the file write call
                                        // returns, on the main thread where this onNext runs.
                                        EventBus.getInstance().postDefault(new ToggleState());
                                    }
                                });
                        // Both branches store the same values: a non-empty via is saved as
                        // current_login_via, and via "auto" in any letter case also saves the
                        // auto-account nickname and id. For example, via "Auto" stores all three,
                        // while a missing via stores nothing.
                        try {
                            String via;
                            // Only a newUser value of exactly "1" takes the else branch; that
                            // branch differs only in the order of the two writes.
                            if (!"1".equals(loginResponse.getNewUser())) {
                                via = null;
                                if (options.containsKey("via")) {
                                    // The cast assumes via is a String. Any other type throws
                                    // ClassCastException, which the catch below swallows, so the
                                    // rest of the login mapping still runs.
                                    via = (String) options.get("via");
                                }
                                if (!TextUtils.isEmpty(via)) {
                                    PrefsUtils.putAppString("current_login_via", via);
                                    if ("auto".equalsIgnoreCase(via)) {
                                        PrefsUtils.putAppString("auto_account_nickname", loginResponse.getNickName());
                                        PrefsUtils.putAppString("auto_account_user_id", loginResponse.getUserId());
                                    }
                                }
                            } else {
                                String nickName;
                                if (options.containsKey("via")) {
                                    nickName = (String) options.get("via");
                                } else {
                                    nickName = null;
                                }
                                via = nickName;
                                if ("auto".equalsIgnoreCase(via)) {
                                    PrefsUtils.putAppString("auto_account_nickname", loginResponse.getNickName());
                                    PrefsUtils.putAppString("auto_account_user_id", loginResponse.getUserId());
                                }
                                if (!TextUtils.isEmpty(via)) {
                                    PrefsUtils.putAppString("current_login_via", via);
                                }
                            }
                        } catch (Exception e2) {

                        }
                        // Runs on every successful login mapping, after the preference writes and
                        // before the User is built.
                        ReaderInfoCache.getInstance().clear();
                        User user = new User();
                        user.setAvatarUrl(loginResponse.getAvatarUrl());
                        user.setBalance(loginResponse.getBalance());
                        user.setSubBalance(loginResponse.getSubBalance());
                        user.setDeviceOnly(loginResponse.getDeviceOnly());
                        user.setMobileNum(loginResponse.getMobileNum());
                        user.setNickName(loginResponse.getNickName());
                        user.setToken(loginResponse.getToken());
                        // A non-numeric user id throws NumberFormatException here. By then the
                        // token, preferences and cache clear have already taken effect.
                        user.setUserId(Integer.parseInt(loginResponse.getUserId()));
                        user.setUserName(loginResponse.getUserName());
                        user.setGender(loginResponse.getGender());
                        user.setNicknameEditable(loginResponse.getNickNameEditable());
                        user.setLevel(loginResponse.getLevel());
                        user.setFlower(loginResponse.getFlower());
                        user.setIsAuthor(loginResponse.getIsAuthor());
                        user.setIsAdUser(loginResponse.getIsAdUser());
                        user.setOrigChannel(loginResponse.getOrigChannel());
                        user.setRegistertime(loginResponse.getRegisterTime());
                        user.setOrigversion(loginResponse.getOrigVersion());
                        user.setMembershipEndTime(loginResponse.getMembershipEndTime());
                        user.setPersonalProfile(loginResponse.getPersonalProfile());
                        // Hands the user id string to InnerBookService just before the User is
                        // returned.
                        InnerBookService.startUpdateUserId(loginResponse.getUserId());
                        return user;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * subscribeOn is placed before map here, but the result is the same: subscribeOn moves the
     * whole subscription onto IO, so the request and the map step both run there, and observeOn
     * then delivers on the main thread.
     */
    public Observable<OrderInfoResponse> orderInfo(HashMap<String, Object> options) {
        return apiService.orderInfo(options)
                .subscribeOn(Schedulers.io())
                .map(new Func1<BaseResponse<OrderInfoResponse>, OrderInfoResponse>() {
                    @Override
                    public OrderInfoResponse call(BaseResponse<OrderInfoResponse> response) {
                        return response.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the response code itself rather than a Boolean and throws nothing for nonzero codes.
     * For example, a reply with code 0 emits 0, and the caller decides what each code means.
     */
    public Observable<Integer> payOrder(Map<String, Object> options) {
        return apiService.payOrder(options).
                map(new Func1<BaseResponse<String>, Integer>() {
                    @Override
                    public Integer call(BaseResponse<String> response) {
                        return response.getCode();
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Saves the token from the payload's nested account before emitting the payload. A null
     * payload or account throws, reaches onError, and no token is saved.
     */
    public Observable<Pocket2DorrezoResponse> pocket2zhulang(HashMap<String, Object> options) {
        return apiService.pocket2zhulang(options)
                .map(new Func1<BaseResponse<Pocket2DorrezoResponse>, Pocket2DorrezoResponse>() {
                    @Override
                    public Pocket2DorrezoResponse call(BaseResponse<Pocket2DorrezoResponse> response) {
                        Pocket2DorrezoResponse pocket2DorrezoResponse = response.getData();
                        TokenUtils.saveToken(pocket2DorrezoResponse.getAccount().getToken());
                        return pocket2DorrezoResponse;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true for any response that parses, whatever its code.
     */
    public Observable<Boolean> postCommentEvent(HashMap<String, Object> options) {
        return apiService.postCommentEvent(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Code 0 emits true; any other code throws RestError into onError.
     */
    public Observable<Boolean> praiseComment(HashMap<String, Object> options) {
        return apiService.praiseComment(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps only the first book. subList returns a view backed by the payload list, so a payload
     * of five books emits a one-element view of the first. An empty payload makes subList throw
     * IndexOutOfBoundsException, which reaches onError.
     */
    public Observable<List<BookResponse>> promotionBooks(HashMap<String, Object> options) {
        return apiService.bookPromotionBooks(options).
                map(new Func1<BaseResponse<List<BookResponse>>, List<BookResponse>>() {
                    @Override
                    public List<BookResponse> call(BaseResponse<List<BookResponse>> response) {
                        return response.getData().subList(0,1);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the payload map unchanged, running the request on a new thread per subscription.
     */
    public Observable<HashMap<String, String>> purchasedChapters(HashMap<String, Object> options) {
        return apiService.purchasedChapters(options)
                .map(new Func1<BaseResponse<HashMap<String, String>>, HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> call(BaseResponse<HashMap<String, String>> response) {
                        return response.getData();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Code 0 emits true; any other code throws RestError carrying the server's code and message.
     */
    public Observable<Boolean> pushBinding(HashMap<String, Object> options) {
        return apiService.pushBinding(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the recommended books without checking the response code.
     */
    public Observable<List<BookResponse>> recommendBooks(HashMap<String, Object> options) {
        return apiService.recommendBooks(options).
                map(new Func1<BaseResponse<List<BookResponse>>, List<BookResponse>>() {
                    @Override
                    public List<BookResponse> call(BaseResponse<List<BookResponse>> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the server's message for any code, so a refusal still arrives through onNext.
     */
    public Observable<String> removeAccount(HashMap<String, Object> options) {
        return apiService.removeAccount(options).
                map(new Func1<BaseResponse<String>, String>() {
                    @Override
                    public String call(BaseResponse<String> response) {
                        return response.getMessage();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the message only for code 0; any other code throws RestError into onError.
     */
    public Observable<String> reportChapterContent(HashMap<String, Object> options) {
        return apiService.reportChapterContent(options).
                map(new Func1<BaseResponse<String>, String>() {
                    @Override
                    public String call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return response.getMessage();
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the raw envelope through; the caller checks the code and reads the reward payload
     * itself.
     */
    public Observable<BaseResponse<RewardFlowerSuccessResponse>> reward(HashMap<String, Object> options) {
        return apiService.reward(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null envelope or payload emits null instead of an error, so subscribers must handle a null
     * video.
     */
    public Observable<ToutiaoVideoResponse.ToutiaoVideo> rewardVideo() {
        return apiService.rewardVideo()
                .map(new Func1<BaseResponse<ToutiaoVideoResponse>, ToutiaoVideoResponse.ToutiaoVideo>() {
                    @Override
                    public ToutiaoVideoResponse.ToutiaoVideo call(BaseResponse<ToutiaoVideoResponse> response) {
                        if (response != null && response.getData() != null) {
                            return response.getData().getRewardVideo();
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the same-author books without checking the response code.
     */
    public Observable<List<BookResponse>> sameAuthor(HashMap<String, Object> options) {
        return apiService.sameAuthor(options).
                map(new Func1<BaseResponse<List<BookResponse>>, List<BookResponse>>() {
                    @Override
                    public List<BookResponse> call(BaseResponse<List<BookResponse>> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts the suggestions into full Book objects. bookSearchSuggest, by contrast, produces
     * SuggestItems.
     */
    @Deprecated
    public Observable<List<Book>> searchSuggest(HashMap<String, Object> options) {
        return apiService.searchSuggest(options).map(new Func1<BaseResponse<List<BookResponse>>, List<Book>>() {
            @Override
            public List<Book> call(BaseResponse<List<BookResponse>> listBaseResponse) {
                List<BookResponse> bookResponseList = listBaseResponse.getData();
                List<Book> bookList = new ArrayList<>();
                for (BookResponse bookResponse : bookResponseList) {
                    bookList.add(Book.fromBookResponse(bookResponse));
                }
                return bookList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the raw envelope through, like reward.
     */
    public Observable<BaseResponse<RewardFlowerSuccessResponse>> sendFlowers(HashMap<String, Object> options) {
        return apiService.sendFlowers(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Code 0 emits true; any other code throws RestError.
     */
    public Observable<Boolean> setRecommendAdNetSubscriber(HashMap<String, Object> options) {
        return apiService.setRecommendAdNetSubscriber(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same success-or-RestError rule as setRecommendAdNetSubscriber, applied to a different
     * endpoint.
     */
    public Observable<Boolean> setRecommendNetSubscriber(HashMap<String, Object> options) {
        return apiService.setRecommendNetSubscriber(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The body object goes to the endpoint unchanged. The returned BookResponse list is converted
     * to Books in server order, and a null payload throws and reaches onError.
     */
    public Observable<List<Book>> shelfCheckUpdate(final Object bodyobject) {
        return apiService
                .shelfCheckUpdate(bodyobject)
                .map(new Func1<BaseResponse<List<BookResponse>>, List<Book>>() {
                    @Override
                    public List<Book> call(BaseResponse<List<BookResponse>> response) {
                        List<Book> books = new ArrayList<>();
                        List<BookResponse> bookResponseList = response.getData();
                        for (BookResponse bookResponse : bookResponseList) {
                            books.add(Book.fromBookResponse(bookResponse));
                        }
                        return books;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true for any response that parses, so a rejected SMS request still reports true.
     */
    public Observable<Boolean> smsCode(HashMap<String, Object> options) {
        return apiService.smsCode(options).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> response) {
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the status and password as separate arguments. Code 0 emits the new status payload;
     * any other code throws RestError.
     */
    public Observable<TeenModeStatusResponse> switchTeenMode(int status, String teenmode2Pwd) {
        return apiService.switchTeenMode(status, teenmode2Pwd).
                map(new Func1<BaseResponse<TeenModeStatusResponse>, TeenModeStatusResponse>() {
                    @Override
                    public TeenModeStatusResponse call(BaseResponse<TeenModeStatusResponse> response) {
                        if (response.getCode() == 0) {
                            return response.getData();
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The map step returns its input unchanged. The request runs on a new thread per subscription,
     * and the caller inspects the code.
     */
    public Observable<BaseResponse<Object>> unlockChapter(HashMap<String, Object> options) {
        return apiService.unlockChapter(options)
                .map(new Func1<BaseResponse<Object>, BaseResponse<Object>>() {
                    @Override
                    public BaseResponse call(BaseResponse<Object> response) {
                        return response;
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Call<ResponseBody> upload(MultipartBody.Part file, MultipartBody.Part text, final String downloadPath, final ProgressRequestListener progressListener) {
        return null;
    }

    /**
     * Returns an unexecuted Call for the multipart log upload; the caller must run it off the main
     * thread or enqueue it.
     */
    public Call<ResponseBody> uploadLog(String userid, MultipartBody.Part multipartBody) {
        return apiService.uploadLog(userid, multipartBody);
    }

    /**
     * Like uploadLog, but without a user id argument.
     */
    public Call<ResponseBody> uploadRunTimeLog(MultipartBody.Part multipartBody) {
        return apiService.uploadRunTimeLog(multipartBody);
    }

    /**
     * Takes string-valued options and emits the raw response body on the main thread.
     */
    public Observable<ResponseBody> uploadSSLException(HashMap<String, String> options) {
        return apiService.uploadSSLException(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null envelope or payload emits null instead of throwing. channelList, on the same
     * endpoint, emits an empty list in that case.
     */
    public Observable<UserConfResponse> userConf(HashMap<String, Object> options) {
        return apiService.userConf(options)
                .map(new Func1<BaseResponse<UserConfResponse>, UserConfResponse>() {
                    @Override
                    public UserConfResponse call(BaseResponse<UserConfResponse> response) {
                        if (response != null && response.getData() != null) {
                            return response.getData();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true for any response that parses, whatever its code.
     */
    public Observable<Boolean> userEvent(HashMap<String, Object> options) {
        return apiService.userEvent(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts the guarded books into Book objects in server order. An empty payload gives an
     * empty list.
     */
    public Observable<List<Book>> userGuard() {
        return apiService.userGuard().map(new Func1<BaseResponse<List<BookResponse>>, List<Book>>() {
            @Override
            public List<Book> call(BaseResponse<List<BookResponse>> response) {
                List<Book> books = new ArrayList<>();
                List<BookResponse> bookResponseList = response.getData();
                for (BookResponse bookResponse : bookResponseList) {
                    books.add(Book.fromBookResponse(bookResponse));
                }
                return books;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits null when the envelope or payload is missing, so subscribers must handle a null
     * result.
     */
    public Observable<UserInfoResponse> userInfo(HashMap<String, Object> options) {
        return apiService.userInfo(options)
                .map(new Func1<BaseResponse<UserInfoResponse>, UserInfoResponse>() {
                    @Override
                    public UserInfoResponse call(BaseResponse<UserInfoResponse> response) {
                        if (response != null && response.getData() != null) {
                            return response.getData();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Code 0 emits true; any other code throws RestError into onError.
     */
    public Observable<Boolean> userReadTime(HashMap<String, Object> options) {
        return apiService.userReadTime(options).
                map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        if (response.getCode() == 0) {
                            return true;
                        }
                        throw new RestError(response.getCode(), response.getMessage());
                    }})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the sign payload without checking the response code.
     */
    public Observable<SignResponse> userSign() {
        return apiService.userSign().
                map(new Func1<BaseResponse<SignResponse>, SignResponse>() {
                    @Override
                    public SignResponse call(BaseResponse<SignResponse> response) {
                        return response.getData();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true for any response that parses, so only transport or parsing failures reach
     * onError.
     */
    public Observable<Boolean> userSubscribe(HashMap<String, Object> options) {
        return apiService.userSubscribe(options)
                .map(new Func1<BaseResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse<String> response) {
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
