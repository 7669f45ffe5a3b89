/*
 * Retrofit builds the implementation from these annotations, and calling a method only prepares a
 * request. An rx.Observable result sends it on each subscription and emits the converted body,
 * while a Call result waits for execute or enqueue, runs only once, and leaves the raw
 * ResponseBody to the caller, who has to close it. Paths have no leading slash, so they resolve
 * under the base URL's path.
 */
package com.dorrezo.reader.api;

import com.dorrezo.reader.api.model.RbtRequset;
import com.dorrezo.reader.api.model.RbtResponse;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookInviteCodeResponse;
import com.dorrezo.reader.api.response.BookResponse;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The REST endpoints of the server, relative to NetworkUtils.SERVER_URL. Reads are GETs with the
 * options as query parameters, changes are form POSTs. JSON answers are BaseResponse envelopes;
 * the download endpoints answer with a file (application/octet-stream), which the converter saves
 * and hands back as a DownloadFileResponse.
 */
public interface ApiService {
    /**
     * No parameters; answers with the same LoginResponse envelope as login and edit.
     */
    @GET("api/account")
    Observable<BaseResponse<LoginResponse>> account();

    /**
     * Each map entry is sent as a form field with the value's toString(); a null value makes
     * Retrofit throw IllegalArgumentException when the request is built, so callers must leave
     * such keys out.
     */
    @FormUrlEncoded
    @POST("api/login")
    Observable<BaseResponse<LoginResponse>> login(@FieldMap Map<String, Object> options);

    /**
     * Same response type as login, so one LoginResponse parser serves both.
     */
    @FormUrlEncoded
    @POST("api/edit")
    Observable<BaseResponse<LoginResponse>> edit(@FieldMap Map<String, Object> options);

    /**
     * data is a bare string here, not an object.
     */
    @FormUrlEncoded
    @POST("api/smsCode")
    Observable<BaseResponse<String>> smsCode(@FieldMap Map<String, Object> options);

    /**
     * Query maps follow the same rules as field maps: values go through toString and a null value
     * is rejected.
     */
    @GET("api/checkMobileNum")
    Observable<BaseResponse<CheckMobileNumResponse>> checkMobileNum(@QueryMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/removeAccount")
    Observable<BaseResponse<String>> removeAccount(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/pocket2zhulang")
    Observable<BaseResponse<Pocket2DorrezoResponse>> pocket2zhulang(@FieldMap Map<String, Object> options);

    /**
     * userInfo and userConf read with query options, each into its own response type.
     */
    @GET("api/userInfo")
    Observable<BaseResponse<UserInfoResponse>> userInfo(@QueryMap Map<String, Object> options);

    @GET("api/userConf")
    Observable<BaseResponse<UserConfResponse>> userConf(@QueryMap Map<String, Object> options);

    /**
     * A non-2xx status reaches the subscriber as an HttpException in onError rather than as an
     * envelope.
     */
    @GET("api/appConf")
    Observable<BaseResponse<AppConfResponse>> appConf(@QueryMap Map<String, Object> options);

    /** The same endpoint as appConf, for the log service that only looks at the HTTP status. */
    @GET("api/appConf")
    Call<ResponseBody> appConfInService(@QueryMap Map<String, Object> options);

    @GET("api/checkUpdate")
    Observable<BaseResponse<AppUpdateResponse>> checkUpdate();

    /**
     * data is a JSON array that Gson turns into a List of SettingAgreementBean.
     */
    @GET("api/getSettingAgreement")
    Observable<BaseResponse<List<SettingAgreementBean>>> getSettingAgreement();

    /**
     * A single book for the given options; bookInfoArray below is the list form.
     */
    @GET("api/bookInfo")
    Observable<BaseResponse<BookResponse>> bookInfo(@QueryMap Map<String, Object> options);

    /**
     * Same options style as bookInfo, but data is an array, converted to List<BookResponse>.
     */
    @GET("api/bookInfoArray")
    Observable<BaseResponse<List<BookResponse>>> bookInfoArray(@QueryMap Map<String, Object> options);

    /**
     * bookDetail has its own BookDetailResponse type, not BookResponse.
     */
    @GET("api/bookDetail")
    Observable<BaseResponse<BookDetailResponse>> bookDetail(@QueryMap Map<String, Object> options);

    /**
     * This and the next four endpoints share the options map and List<BookResponse> data,
     * differing only by path.
     */
    @GET("api/authorBooks")
    Observable<BaseResponse<List<BookResponse>>> authorBooks(@QueryMap Map<String, Object> options);

    @GET("api/sameAuthor")
    Observable<BaseResponse<List<BookResponse>>> sameAuthor(@QueryMap Map<String, Object> options);

    @GET("api/recommendBooks")
    Observable<BaseResponse<List<BookResponse>>> recommendBooks(@QueryMap Map<String, Object> options);

    @GET("api/bookPromotionBooks")
    Observable<BaseResponse<List<BookResponse>>> bookPromotionBooks(@QueryMap Map<String, Object> options);

    @GET("api/lastchapterPromotionbooks")
    Observable<BaseResponse<List<BookResponse>>> lastchapterPromotionbooks(@QueryMap Map<String, Object> options);

    /**
     * Answers with full BookResponse items, while bookSearchSuggest below answers with
     * SearchSuggest items.
     */
    @GET("api/searchSuggest")
    Observable<BaseResponse<List<BookResponse>>> searchSuggest(@QueryMap Map<String, Object> options);

    @GET("api/bookSearchSuggest")
    Observable<BaseResponse<List<SearchSuggest>>> bookSearchSuggest(@QueryMap Map<String, Object> options);

    @GET("api/getShelfSuggest")
    Observable<BaseResponse<List<ShelfSuggestResponse>>> getShelfSuggest();

    /** body: the shelf's books with their last known update times, sent as JSON. */
    @POST("api/shelfCheckUpdate")
    Observable<BaseResponse<List<BookResponse>>> shelfCheckUpdate(@Body Object body);

    /**
     * GET counterpart of the cloudAdd and cloudDelete form POSTs below, answering with a
     * BookResponse list.
     */
    @GET("api/cloudSync")
    Observable<BaseResponse<List<BookResponse>>> cloudSync(@QueryMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/cloudAdd")
    Observable<BaseResponse<String>> cloudAdd(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/cloudDelete")
    Observable<BaseResponse<String>> cloudDelete(@FieldMap Map<String, Object> options);

    @GET("api/getBookCommentList")
    Observable<BaseResponse<List<CommentListResponse>>> getBookCommentList(@QueryMap Map<String, Object> options);

    /**
     * data is declared as Object, so Gson fills it with whatever JSON comes: an object becomes a
     * map, an array a list, a number a Double.
     */
    @FormUrlEncoded
    @POST("api/comment")
    Observable<BaseResponse<Object>> comment(@FieldMap Map<String, Object> options);

    /**
     * praiseComment and postCommentEvent both answer with String data.
     */
    @FormUrlEncoded
    @POST("api/praiseComment")
    Observable<BaseResponse<String>> praiseComment(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/postCommentEvent")
    Observable<BaseResponse<String>> postCommentEvent(@FieldMap Map<String, Object> options);

    @GET("api/bookBarrage")
    Observable<BaseResponse<List<DanmuResponse>>> bookBarrage(@QueryMap Map<String, Object> options);

    /**
     * reward and sendFlowers both answer with RewardFlowerSuccessResponse.
     */
    @FormUrlEncoded
    @POST("api/reward")
    Observable<BaseResponse<RewardFlowerSuccessResponse>> reward(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/sendFlowers")
    Observable<BaseResponse<RewardFlowerSuccessResponse>> sendFlowers(@FieldMap Map<String, Object> options);

    /**
     * Object data again, as for comment: callers get Gson's generic map, list or primitive.
     */
    @FormUrlEncoded
    @POST("api/addGuard")
    Observable<BaseResponse<Object>> addGuard(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/cancelGuard")
    Observable<BaseResponse<Object>> cancelGuard(@FieldMap Map<String, Object> options);

    @GET("api/userGuard")
    Observable<BaseResponse<List<BookResponse>>> userGuard();

    @GET("api/getBookInviteCode")
    Observable<BaseResponse<BookInviteCodeResponse>> getBookInviteCode(@QueryMap Map<String, Object> options);

    /** The book's catalog as a zip file. */
    @GET("api/downloadChapterList")
    Observable<DownloadFileResponse> downloadChapterList(@QueryMap Map<String, Object> options);

    /** The chapters named by the options (bookId, chapterIndexes...) as a zip file. */
    @GET("api/downloadChapters")
    Observable<DownloadFileResponse> downloadChapters(@QueryMap Map<String, Object> options);

    /** Same answer as downloadChapters, streamed so the caller can follow the progress. */
    @Streaming
    @GET("api/downloadEnableChapters")
    Call<ResponseBody> downloadEnableChapters(@QueryMap Map<String, Object> options);

    /** Any file (cover, font, apk) by its full URL. */
    @GET
    Observable<DownloadFileResponse> downloadCover(@Url String url);

    /**
     * The whole response body, unconverted, from any absolute URL; reading it is up to the
     * subscriber, who should close it afterwards.
     */
    @GET
    Observable<ResponseBody> httpGet(@Url String url);

    /**
     * data is a JSON object whose values are strings; Gson builds a HashMap<String, String> from
     * it.
     */
    @GET("api/purchasedChapters")
    Observable<BaseResponse<HashMap<String, String>>> purchasedChapters(@QueryMap Map<String, Object> options);

    /**
     * orderInfo reads with query options and payOrder below posts form fields; both take the same
     * Map<String, Object> type.
     */
    @GET("api/orderInfo")
    Observable<BaseResponse<OrderInfoResponse>> orderInfo(@QueryMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/payOrder")
    Observable<BaseResponse<String>> payOrder(@FieldMap Map<String, Object> options);

    /**
     * unlockChapter's data is Object, read as Gson's generic types.
     */
    @FormUrlEncoded
    @POST("api/unlockChapter")
    Observable<BaseResponse<Object>> unlockChapter(@FieldMap Map<String, Object> options);

    @GET("api/autoBuyList")
    Observable<BaseResponse<List<BookResponse>>> autoBuyList();

    @FormUrlEncoded
    @POST("api/cancelAutoBuy")
    Observable<BaseResponse<String>> cancelAutoBuy(@FieldMap Map<String, Object> options);

    /**
     * chapterFeedback, reportChapterContent and feedback all post form fields and answer with
     * String data.
     */
    @FormUrlEncoded
    @POST("api/chapterFeedback")
    Observable<BaseResponse<String>> chapterFeedback(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/reportChapterContent")
    Observable<BaseResponse<String>> reportChapterContent(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/feedback")
    Observable<BaseResponse<String>> feedback(@FieldMap Map<String, Object> options);

    @GET("api/feedbackList")
    Observable<BaseResponse<List<FeedBackResponse>>> feedbackList(@QueryMap Map<String, Object> options);

    /**
     * No options; the font list arrives as FontResponse items.
     */
    @GET("api/fontList")
    Observable<BaseResponse<List<FontResponse>>> fontList();

    @GET("api/getMessageList")
    Observable<BaseResponse<List<MsgResponse>>> getMessageList(@QueryMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/pushBinding")
    Observable<BaseResponse<String>> pushBinding(@FieldMap Map<String, Object> options);

    @POST("api/userSign")
    Observable<BaseResponse<SignResponse>> userSign();

    @FormUrlEncoded
    @POST("api/userSubscribe")
    Observable<BaseResponse<String>> userSubscribe(@FieldMap Map<String, Object> options);

    /**
     * userEvent and userReadTime post form fields; getUserReadTime below reads back a
     * ReadTimeResponse with no parameters.
     */
    @FormUrlEncoded
    @POST("api/userEvent")
    Observable<BaseResponse<String>> userEvent(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/userReadTime")
    Observable<BaseResponse<String>> userReadTime(@FieldMap Map<String, Object> options);

    @GET("api/getUserReadTime")
    Observable<BaseResponse<ReadTimeResponse>> getUserReadTime();

    /**
     * The two setRecommend endpoints share the same form-map call shape and String data.
     */
    @FormUrlEncoded
    @POST("api/setRecommendNetSubscriber")
    Observable<BaseResponse<String>> setRecommendNetSubscriber(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("api/setRecommendAdNetSubscriber")
    Observable<BaseResponse<String>> setRecommendAdNetSubscriber(@FieldMap Map<String, Object> options);

    /**
     * userId goes into the query string; a null userId is left out of the URL rather than
     * rejected.
     */
    @GET("api/getTeenModeStatus")
    Observable<BaseResponse<TeenModeStatusResponse>> getTeenModeStatus(@Query("userId") String userId);

    /**
     * status is sent as its decimal text; a null teenmode2Pwd is omitted from the form.
     */
    @FormUrlEncoded
    @POST("api/switchTeenMode")
    Observable<BaseResponse<TeenModeStatusResponse>> switchTeenMode(@Field("status") int status, @Field("teenmode2Pwd") String teenmode2Pwd);

    @GET("api/getTeenModeBookList")
    Observable<BaseResponse<List<TeenModeBookResponse>>> getTeenModeBookList(@QueryMap Map<String, Object> options);

    @GET("api/rewardVideo")
    Observable<BaseResponse<ToutiaoVideoResponse>> rewardVideo();

    /** The ad request; its answer is encrypted (see SpecialGsonConverterFactory). */
    @POST("api/getAd")
    Observable<RbtResponse> getAd(@Body RbtRequset requset);

    /** url: the log upload address that appConf hands out. */
    @Multipart
    @POST
    Call<ResponseBody> uploadLog(@Url String url, @Part MultipartBody.Part file);

    @Multipart
    @POST("api/uploadRunTimeLog")
    Call<ResponseBody> uploadRunTimeLog(@Part MultipartBody.Part file);

    /**
     * Map values are Strings here, unlike the Object maps above; null values are still rejected,
     * and the raw body is emitted.
     */
    @FormUrlEncoded
    @POST("api/uploadSSLException")
    Observable<ResponseBody> uploadSSLException(@FieldMap Map<String, String> options);
}
