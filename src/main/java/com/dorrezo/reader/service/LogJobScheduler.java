/*
 * Job service for JobScheduler, which requires API 21. Each scheduled run only starts LogService
 * for a log upload without the config request and reports the job finished at once. When started
 * directly with requestConfApi true, it sends the config request itself and stores the request
 * date when a response arrives.
 */
package com.dorrezo.reader.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.MessageRecord;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;

import java.util.HashMap;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LogJobScheduler extends JobService {

    /**
     * Sends maxMessageId only when a user id is present, merges in the device parameters, and
     * records confApiReqTime with the current date in onNext; errors go to ReaderSubscriber's own
     * handling.
     */
    private void requestAppConf() {
        String userId = UserSessionUtils.getUserId();
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("maxMessageId", MessageRecord.queryMaxId(userId));
        }
        HashMap<String, Object> deviceParams = DeviceUtils.addDeviceParams(params);
        ApiServiceManager
                .getInstance()
                .appConf(deviceParams)
                .subscribe(new ReaderSubscriber<BaseResponse<AppConfResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse<AppConfResponse> appConfResponse) {
                        PrefsUtils.putString(App.getInstance().getApplicationContext(), "confApiReqTime", DeviceUtils.getCurrentDate());
                    }
                });
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, returns the default result without doing
        // anything.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        boolean requestConfApi = intent.getBooleanExtra("requestConfApi", false);
        if (requestConfApi) {
            requestAppConf();
        } else {
            // With requestConfApi false or absent nothing runs and START_STICKY is returned.
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent i = new Intent(App.getInstance().getApplicationContext(), LogService.class);
        i.putExtra("requestConfApi", false);
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), i);
        // Returning false means no work continues after this method, so the job counts as finished
        // immediately.
        return false;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule the job if it is stopped.
        return false;
    }
}
