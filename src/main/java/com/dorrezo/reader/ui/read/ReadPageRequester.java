/*
 * Issues the reader screen's network requests and reports the results back to the attached
 * ReadPageActivity: book info, the chapter catalogue zip, chapter downloads, payment and feedback.
 * Each kind of request keeps its own ReaderSubscriber field, and starting a new request of a kind
 * first unsubscribes the earlier one of that kind. Most callbacks recheck the activity, because
 * detach() may clear it while a request is in flight. Downloaded chapter zips are unpacked into a
 * timestamped folder under the user's book folder. OrderInfo.json is taken out of that folder, the
 * rest is copied into the book folder, and the temporary folder is removed. Pre-download and
 * payment can chain into each other through payOrder.
 */
package com.dorrezo.reader.ui.read;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import app.analytics.EventLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ReadPageRequester {
    /**
     * Set by the constructor and cleared by detach(). Every request-starting method except
     * preDownloadChapters and sendFeedback returns at once while it is null.
     */
    private ReadPageActivity activity;

    public ReadPageRequester(ReadPageActivity activity){
        this.activity=activity;
    }

    public void detach(){
        activity=null;
    }

    /**
     * There is one subscriber per request kind, so cancel() on one field stops only that kind.
     * cancelAll unsubscribes all nine fields.
     */
    ReaderSubscriber bookInfoRequest;
    ReaderSubscriber preDownloadRequest;
    ReaderSubscriber downloadChapterRequest;
    ReaderSubscriber downloadRequest;
    ReaderSubscriber payDownloadRequest;
    ReaderSubscriber payRequest;
    ReaderSubscriber pendingRequest;
    ReaderSubscriber chapListRequest;
    ReaderSubscriber feedbackRequest;


    /**
     * Uses the locally stored Book when BookAccessUtils accepts its insert time as still valid,
     * and then no request is made. Otherwise it fetches the book from the server.
     */
    public void loadBookInfo(final String bookId){
        if(activity==null){
            return;
        }

        cancel(bookInfoRequest);

      final List<Book> lstBook = Book.queryByBookId(bookId);
        if(lstBook.isEmpty()==false && BookAccessUtils.isCacheValid(lstBook.get(0).getInsertTime())){
            activity.loadBookInfoSuccess(lstBook.get(0));
            return ;
        }
        // Reads the same row again to get its stored update time, or 0 when no row exists. This
        // value is frozen into updatetime0 for the callback.
        List<Book> lstBook2 = Book.queryByBookId(bookId);
        long last= lstBook2.isEmpty()? 0 : lstBook2.get(0).getUpdateTime() ;

        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);
        final  long updatetime0=last;
        bookInfoRequest =new ReaderSubscriber<Book>(){
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                // Failures go only to the base handler. The activity gets no callback, so the
                // screen is not told that loading failed.
                if(activity==null){
                    return ;
                }
            }

            @Override
            public void onNext(Book book) {

                if(activity==null){
                    return ;
                }

                // When the server's update time shows the cached chapter list is out of date for
                // this book, that list is removed from ChapterCache.
                if(!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateTime(),book.getBookId())){
                    ChapterCache.getInstance().removeChaptersList(book.getBookId());
                }


                // Both branches deliver the book the same way, whether or not the server's update
                // time differs from the stored one.
                if(book.getUpdateTime().longValue()!=updatetime0){
                    if(activity!=null ){
                        activity.loadBookInfoSuccess(book);
                    }
                }else{
                    if(activity!=null){
                        activity.loadBookInfoSuccess(book);
                    }
                }

            }
        };


        // The subscriber is kept in bookInfoRequest so that the next loadBookInfo call or
        // cancelAll can unsubscribe it.
        ApiServiceManager.getInstance().bookInfo(params).subscribe(bookInfoRequest);
    }

    /**
     * 下载目录
     * @param bookId
     */
    public void downloadChapList(String bookId){
        downloadChapList(bookId,false);
    }

    /**
     * Unsubscribes only a live subscriber. A null or already-unsubscribed field is skipped, so
     * this can run before any request of that kind has been made.
     */
    private void cancel(ReaderSubscriber subscriber){
        if(subscriber!=null && subscriber.isUnsubscribed()==false){
            subscriber.unsubscribe();
        }

    }

    /**
     * Applies the same guard as cancel(), but to pendingRequest alone.
     */
    public void cancelPending(){
        if(pendingRequest!=null && pendingRequest.isUnsubscribed()==false){
            pendingRequest.unsubscribe();
        }
    }

    /**
     * Stops every in-flight request kind this class tracks. The activity reference is left as it
     * is; detach() clears it separately.
     */
    public void cancelAll(){
        cancel(bookInfoRequest);
        cancel(preDownloadRequest);
        cancel(downloadChapterRequest);
        cancel(downloadRequest);
        cancel(payDownloadRequest);
        cancel(payRequest);
        cancel(pendingRequest);
        cancel(chapListRequest);
        cancel(feedbackRequest);
    }

    /**
     * 下载目录
     * @param bookId
     */


    public void downloadChapList(final String bookId, final boolean refresh){
        if(activity==null){
            return;
        }

        if(ChapterCache.getInstance().hasChaptersList(bookId)){
            activity.chapListFileIsExist();
            return;
        }
        cancel(chapListRequest);
        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);

        chapListRequest=new ReaderSubscriber<DownloadFileResponse>(){
            @Override
            public void onNext(DownloadFileResponse response) {
                if(activity==null){
                    return ;
                }

                // A nonzero response code makes onNext do nothing, so neither the success nor the
                // error callback reaches the activity.
                if(response.getCode()==0){
                    File file=response.getFile();
                    // The cached list for this book is removed before unpacking, whatever the
                    // unzip then returns.
                    ChapterCache.getInstance().removeChaptersList(bookId);

                    // The target path is CHAPTERS_DOWNLOAD followed directly by the user id, then
                    // a separator and the book id. For example, user 42 and book b7 give
                    // CHAPTERS_DOWNLOAD + "42/b7".
                    String tmpFileDir= StoragePaths.CHAPTERS_DOWNLOAD +UserSessionUtils.getUserId()+ File.separator+bookId;

                    if( ZipUtils.unzip( response.getFile(), tmpFileDir)==true){
                        activity.downChapListFileSuccess( refresh );
                    }else{
                        activity.downChapListFileError();
                    }
                    // The downloaded zip is deleted after both a successful and a failed unzip.
                    response.getFile().delete();

                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if(activity==null){
                    return ;
                }
                activity.downChapListFileError();
            }


        };


       ApiServiceManager.getInstance().downloadChapterZip(params).subscribe(chapListRequest);
    }

    /**
     * The normal, non-pre-download payment path. Its results go to paySuccess or payError.
     */
    public void payChapters(boolean isNoAutoBuy ,final String bookId, final String [] indexes,final String autoBuy){

        payOrder(  isNoAutoBuy , false,   bookId, indexes,  autoBuy  );
    }

    /**
     * Places an order for the given chapter indexes. The indexes are compacted into one range
     * string by DeviceUtils.formatNumberRanges. autoBuy is only sent when isNoAutoBuy is false.
     * With isPreDownload set, a successful order goes straight on to preDownloadChapters for the
     * same indexes instead of reporting paySuccess.
     */
    private void payOrder( boolean isNoAutoBuy , boolean isPreDownload,   String bookId,  String [] indexes, String autoBuy) {

        if(activity==null){
            return;
        }

        cancel(payRequest);
        // The loading dialog is shown before the request. onError dismisses it through both
        // dismiss methods, but onNext only calls pdDismisLoadingDialog.
        activity.showLoadingDialog();
        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);

        params.put("chapterIndexes", DeviceUtils.formatNumberRanges(indexes));

        if(isNoAutoBuy==false){
            params.put("autoBuy",autoBuy);
        }

        final  String finalBookId=bookId;
        final boolean fisNoAutoBuy=isNoAutoBuy;
        final boolean fIsPreDownload=isPreDownload;
        final String[] findexes=indexes;

        payRequest=new ReaderSubscriber<Integer>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if(activity==null){
                    return ;
                }
                activity.dismissLoadingDialog();
                activity.pdDismisLoadingDialog();

                // Pre-download failures reach prePayError with only the error code. Normal
                // payments pass the whole RestError plus the auto-buy flag to payError.
                if(fIsPreDownload==false){
                    activity.payError(fisNoAutoBuy,e,findexes);
                }else{
                    activity.prePayError(e.getCode(),findexes);
                }

            }

            @Override
            public void onNext(Integer state) {

                if(activity==null){
                    return ;
                }
                activity.pdDismisLoadingDialog();

                // Only state 0 counts as paid. It sets the book's flag in ReaderInfoCache before
                // anything else. Any other state ends with no callback beyond the dismissed
                // dialog.
                if(state==0){
                    ReaderInfoCache.getInstance().enableFlag(finalBookId);
                    if(fIsPreDownload==false){
                        activity.paySuccess(fisNoAutoBuy,findexes);
                    }else{
                        // Uses activity.bookId here, not the bookId given to payOrder.
                        preDownloadChapters(activity.bookId,findexes);

                    }
                }
            }
        };

        ApiServiceManager.getInstance().payOrder(params).subscribe(payRequest);
    }



    /**
     * Downloads chapters and, when the unzip succeeds, asks the activity to refresh pages for
     * those indexes. Request errors are only recorded as a "warn" analytics event and are not
     * reported to the activity.
     */
    public void downloadChaptersRefresh(  final String bookId ,final String[] indexes ){

        if(activity==null){
            return;
        }
        cancel(downloadRequest);
        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);



        // The indexes are sent as one range string built by DeviceUtils.formatNumberRanges, not as
        // separate values.
        params.put("chapterIndexes",DeviceUtils.formatNumberRanges(indexes));

        // Only single-chapter requests pass their params map, book and index through
        // ChapterCache.withParams. The same rule is repeated in the other three chapter-download
        // methods.
        if(indexes!=null && indexes.length==1){
            ChapterCache.getInstance().withParams(params,bookId,indexes[0]);
        }

        downloadRequest=new ReaderSubscriber<DownloadFileResponse>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if(activity==null){
                    return ;
                }
                // The event payload records the book, the indexes, the current network type and
                // the error code.
                String paramStr=new OrderParams(bookId,indexes, NetworkUtils.getNetworkType(App.getInstance()),e.getCode()).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"warn","app","downloadChapter","native",   "/reader",""
                        , UserSessionUtils.getUserId(),NetworkUtils.getNetworkType(App.getInstance().getApplicationContext())
                        ,DeviceUtils.getDeviceModel(),App.getZlAnswerAppInfo(),paramStr);
            }

            @Override
            public void onNext(DownloadFileResponse response) {

                if(activity==null){
                    return ;
                }
                // The dialog is dismissed before the response code is checked, so it closes even
                // when the code is nonzero and nothing else happens.
                activity.dismissLoadingDialog();
                if(response.getCode()==0){
                    File file=response.getFile();
                    if(file!=null && file.exists()){

                    }
                    // Each response unpacks into its own folder, named by the current time in
                    // milliseconds, under the book folder. This keeps concurrent downloads of the
                    // same book from mixing files before the merge.
                    String tmpFileDir= StoragePaths.CHAPTERS_DOWNLOAD +UserSessionUtils.getUserId()+ File.separator+bookId+ File.separator+System.currentTimeMillis();

                    File fileParent=new File(tmpFileDir);
                    if(fileParent.exists()==false){
                        fileParent.mkdirs();
                    }
                    boolean isOk=ZipUtils.unzip( response.getFile(), tmpFileDir);
                    if(isOk==true){
                         OrderInfoResponse orderinfoResponse = null;

                       // OrderInfo.json is read and deleted before the copy, so it is never merged
                       // into the book folder.
                       File infoFile=new File(tmpFileDir+File.separator+"OrderInfo.json");
                       if(infoFile.exists()){
                           String orderInfoJson= FileUtils.readFileToString( infoFile );
                           infoFile.delete();
                           if(TextUtils.isEmpty(orderInfoJson )==false){
                               orderinfoResponse = SharedGson.getInstance().gson.fromJson(orderInfoJson,OrderInfoResponse.class);
                           }

                       }

                        try {
                            // Merges the unpacked chapters into the book folder, then empties and
                            // removes the temporary folder. An IOException here is swallowed, and
                            // the activity is still asked to refresh.
                            FileUtils.copyDirectory(fileParent, StoragePaths.CHAPTERS_DOWNLOAD + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteContents(fileParent);
                            fileParent.delete();

                        } catch (IOException e) {
                        }
                        activity.downloadChapterRefreshPage( indexes );
                    }

                    // The zip is deleted whether or not the unzip succeeded. A failed unzip gives
                    // no callback at all.
                    response.getFile().delete();

                }


            }
        };


        ApiServiceManager.getInstance().downloadChapters(params).subscribe(downloadRequest);
    }


    /**
     * Convenience overload that does not ask the activity to refresh its pages.
     */
    public void downloadChapters( final String bookId ,final String[] indexes ){
        downloadChapters( false,  bookId ,  indexes );
    }

    /**
     * General chapter download. A successful unzip reports downloadChapterSuccess with the refresh
     * flag, the indexes and the parsed order info. The order info is null when OrderInfo.json is
     * absent or empty. A failed unzip reports RestError.unZipChapterFile. Request errors go to
     * downloadChapterError and are also logged as an analytics event.
     */
    public void downloadChapters(final boolean refreshPage, final String bookId ,final String[] indexes ){

        if(activity==null){
            return;
        }
        cancel(downloadChapterRequest);

        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);

        params.put("chapterIndexes",DeviceUtils.formatNumberRanges(indexes));

        if(indexes!=null && indexes.length==1){
            ChapterCache.getInstance().withParams(params,bookId,indexes[0]);
        }


        downloadChapterRequest=new ReaderSubscriber<DownloadFileResponse>(){
            @Override
            public void onCompleted() {

            }



            @Override
            public void onError(RestError e) {
                super.onError(e);
                if(activity==null){
                    return ;
                }
                activity.downloadChapterError(e);
                String paramStr=new OrderParams(bookId,indexes, NetworkUtils.getNetworkType(App.getInstance()),e.getCode()).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"warn","app","downloadChapter","native",   "/reader",""
                        , UserSessionUtils.getUserId(),NetworkUtils.getNetworkType(App.getInstance().getApplicationContext())
                        ,DeviceUtils.getDeviceModel(),App.getZlAnswerAppInfo(),paramStr);
            }

            @Override
            public void onNext(DownloadFileResponse response) {

                if(activity==null){
                    return ;
                }
                activity.dismissLoadingDialog();
                // Only code 0 is handled. Any other code leaves the activity with just the
                // dismissed dialog.
                if(response.getCode()==0){
                    File file=response.getFile();
                    if(file!=null && file.exists()){

                    }
                    String tmpFileDir= StoragePaths.CHAPTERS_DOWNLOAD +UserSessionUtils.getUserId()+ File.separator+bookId+ File.separator+System.currentTimeMillis();

                    File fileParent=new File(tmpFileDir );
                    if(fileParent.exists()==false){
                        fileParent.mkdirs();
                    }
                    boolean isOk=ZipUtils.unzip( response.getFile(), tmpFileDir );

                    if(isOk==true){
                        String[] files= fileParent.list();
                        OrderInfoResponse orderinfoResponse=null;
                        File infoFile=new File(tmpFileDir+File.separator+"OrderInfo.json");
                        if(infoFile.exists()){

                            String orderInfoJson= FileUtils.readFileToString( infoFile );
                            infoFile.delete();
                            // Empty JSON is skipped, so orderinfoResponse stays null and is passed
                            // on as null.
                            if(TextUtils.isEmpty(orderInfoJson )==false){
                                orderinfoResponse = SharedGson.getInstance().gson.fromJson(orderInfoJson,OrderInfoResponse.class);
                            }

                        }

                        // The copy and cleanup run the same way as in downloadChaptersRefresh. A
                        // swallowed IOException still leads to the success callback below.
                        try {
                            FileUtils.copyDirectory(fileParent, StoragePaths.CHAPTERS_DOWNLOAD + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteContents(fileParent);
                            fileParent.delete();
                        } catch (IOException e) {
                        }
                       activity.downloadChapterSuccess( refreshPage,indexes,orderinfoResponse);
                    }else{
                         activity.downloadChapterError( RestError.unZipChapterFile(""));
                    }
                    response.getFile().delete();

                }


            }
        };


        ApiServiceManager.getInstance().downloadChapters(params).subscribe(downloadChapterRequest);
    }

    /**
     * Downloads chapters just bought. It shows the loading dialog itself and reports success
     * through paySuccessAfterDownloadSuccess instead of downloadChapterSuccess.
     */
    public void downloadChaptersAfterPay(final String bookId, final String [] indexes){

        if(activity==null){
            return;
        }

        cancel(payDownloadRequest);

        activity.showLoadingDialog();
        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);


        params.put("chapterIndexes", DeviceUtils.formatNumberRanges(indexes));

        if(indexes!=null && indexes.length==1){
            ChapterCache.getInstance().withParams(params,bookId,indexes[0]);
        }

        payDownloadRequest =new ReaderSubscriber<DownloadFileResponse>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if(activity==null){
                    return ;
                }
                activity.downloadChapterError(e);
                String paramStr=new OrderParams(bookId,indexes, NetworkUtils.getNetworkType(App.getInstance()),e.getCode()).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"warn","app","downloadChapter","native",   "/reader",""
                        , UserSessionUtils.getUserId(),NetworkUtils.getNetworkType(App.getInstance().getApplicationContext())
                        ,DeviceUtils.getDeviceModel(),App.getZlAnswerAppInfo(),paramStr);
            }

            @Override
            public void onNext(DownloadFileResponse response) {

                if(activity==null){
                    return ;
                }
                activity.dismissLoadingDialog();
                if(response.getCode()==0){
                    File file=response.getFile();
                    if(file!=null && file.exists()){

                    }
                    String tmpFileDir= StoragePaths.CHAPTERS_DOWNLOAD +UserSessionUtils.getUserId()+ File.separator+bookId+ File.separator+System.currentTimeMillis();

                    File fileParent=new File(tmpFileDir);
                    if(fileParent.exists()==false){
                        fileParent.mkdirs();
                    }
                    boolean isOk= ZipUtils.unzip( response.getFile(), tmpFileDir);
                    if(isOk==true){
                        String[] files=fileParent.list();
                        if(files!=null){
                            String listJson= SharedGson.getInstance().getGson().toJson(files);
                        }

                        // OrderInfo.json is deleted without being read on this path, so no order
                        // info reaches the activity.
                        final File infoFile=new File(tmpFileDir+File.separator+"OrderInfo.json");
                        if(infoFile.exists()){
                            infoFile.delete();
                        }

                        try {
                            FileUtils.copyDirectory(fileParent, StoragePaths.CHAPTERS_DOWNLOAD + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteContents(fileParent);
                            fileParent.delete();
                        } catch (IOException e) {
                        }
                       activity.paySuccessAfterDownloadSuccess(indexes);
                    }else{
                        activity.downloadChapterError(RestError.unZipChapterFile(""));
                    }
                    response.getFile().delete();

                }


            }
        };

        ApiServiceManager.getInstance().downloadChapters(params).subscribe(payDownloadRequest);

    }



    /**
     * Background download of chapters. It neither checks the activity before starting nor shows a
     * dialog. If the bundled order info asks for auto-buy, it places a pre-download order whose
     * success calls this method again for the bought indexes.
     */
    public void preDownloadChapters(final String bookId, final String [] indexes){

        cancel(preDownloadRequest);
        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);

        params.put("chapterIndexes",DeviceUtils.formatNumberRanges(indexes));

        if(indexes!=null && indexes.length==1){
            ChapterCache.getInstance().withParams(params,bookId,indexes[0]);
        }


        preDownloadRequest =new ReaderSubscriber<DownloadFileResponse>(){
            @Override
            public void onCompleted() {

            }

            // onError does not touch the activity, so unlike the other download methods it has no
            // null check and only records the analytics event.
            @Override
            public void onError(RestError e) {
                super.onError(e);

                // Falls back to status 0 when no error object is given, so OrderParams always
                // receives a code.
                int statusCode=0;
                if(e!=null){
                    statusCode=e.getCode();
                }
                String paramStr=new OrderParams(bookId,indexes,NetworkUtils.getNetworkType(App.getInstance()),statusCode).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),"warn","app","downloadChapter","native",   "/reader",""
                        , UserSessionUtils.getUserId(),NetworkUtils.getNetworkType(App.getInstance().getApplicationContext())
                        ,DeviceUtils.getDeviceModel(),App.getZlAnswerAppInfo(),paramStr);
            }

            @Override
            public void onNext(DownloadFileResponse response) {

                if(activity==null){
                    return ;
                }
                if(response.getCode()==0){
                    File file=response.getFile();
                    if(file!=null && file.exists()){

                    }

                    String tmpFileDir= StoragePaths.CHAPTERS_DOWNLOAD +UserSessionUtils.getUserId()+ File.separator+bookId+ File.separator+System.currentTimeMillis();

                    File fileParent=new File(tmpFileDir );
                    if(fileParent.exists()==false){
                        fileParent.mkdirs();
                    }
                    boolean isOk        = ZipUtils.unzip( response.getFile(), tmpFileDir);

                    if(isOk==true){
                        String[] files=fileParent.list();
                       final File infoFile=new File(tmpFileDir+File.separator+"OrderInfo.json");
                        if(infoFile.exists()){

                            String orderInfoJson= FileUtils.readFileToString(infoFile);
                            infoFile.delete();

                            if(TextUtils.isEmpty(orderInfoJson)==false){
                                OrderInfoResponse  orderinfoResponse = SharedGson.getInstance().gson.fromJson(orderInfoJson,OrderInfoResponse.class);
                                // auto-buy the chapters listed in the order info
                                if("1".equals(orderinfoResponse.getAutoBuy()) && orderinfoResponse.getChapterIndexes().size()>0) {
                                   // toArray fills the correctly sized array and returns it, so
                                   // buyIndexes holds the order info's chapter indexes in list
                                   // order.
                                   String[] indexes2= new String[orderinfoResponse.getChapterIndexes().size()];
                                   String[] buyIndexes= orderinfoResponse.getChapterIndexes().toArray(indexes2);
                                    // isNoAutoBuy true keeps autoBuy out of the order params even
                                    // though it is passed along. isPreDownload true makes a
                                    // successful order call preDownloadChapters for buyIndexes.
                                    // The order only starts here and completes later, after the
                                    // merge below.
                                    payOrder(true,true,bookId,buyIndexes,orderinfoResponse.getAutoBuy());

                                }
                            }



                        }

                        // Merges the unpacked chapters into the book folder. This happens whether
                        // or not an auto-buy order was just started.
                        try {
                            FileUtils.copyDirectory(fileParent, StoragePaths.CHAPTERS_DOWNLOAD + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteContents(fileParent);
                            fileParent.delete();
                        } catch (IOException e) {
                        }
                        // Reports success only after an unzip that succeeded. A failed unzip or a
                        // nonzero code gives the activity no callback.
                        activity.preDownloadChapterSuccess(indexes);
                    }
                    response.getFile().delete();
                }
            }
        };

        ApiServiceManager.getInstance().downloadChapters(params).subscribe(preDownloadRequest);

    }

    /**
     * Sends a chapter problem report, with the type converted by NumberUtils.toInt and the OS
     * version added. No callback reports the result or any error to the activity.
     */
    public void sendFeedback( String bookId, String index,String type){
        cancel(feedbackRequest);
        HashMap<String,Object> params=new HashMap<>();
        params.put("bookId",bookId);
        params.put("chapterIndex",index);
        params.put("type", NumberUtils.toInt(type));
        params.put("osVersion", DeviceUtils.getOsVersion());
        feedbackRequest=new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean bookList) {
            }

            @Override
            public void onCompleted() {
            }

            // This overrides the Throwable form of onError and does not call super, so any
            // handling in the base class is skipped for feedback errors.
            @Override
            public void onError(Throwable e) {
                if(e instanceof  RestError){
                    RestError te=(RestError)e;
                    String msg=te.getMsg();
                }
            }
        };
        ApiServiceManager.getInstance().chapterFeedback(params).subscribe(feedbackRequest);
    }

}
