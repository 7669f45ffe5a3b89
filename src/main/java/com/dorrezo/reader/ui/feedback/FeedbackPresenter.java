/*
 * Sends feedback requests through ApiServiceManager and reports the results back to
 * ActivityMyFeedbackActivity. submitFeedback posts the text together with the OS version, then
 * calls feedbackSuccess or feedbackError. loadFeedbackList asks for up to 100 records, reverses
 * their order and passes them to feedbackListSuccess, or passes the error to feedbackListError.
 */
package com.dorrezo.reader.ui.feedback;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackPresenter {

    /**
     * 结果回调
     */
    ReaderSubscriber submitSubscriber;

    /**
     * Each call to the matching method replaces the stored subscriber with a new one.
     */
    ReaderSubscriber listSubscriber;
    private final ActivityMyFeedbackActivity activity;

    public FeedbackPresenter(ActivityMyFeedbackActivity activity) {
        this.activity = activity;
    }


    /**
     * 提交反馈意见
     */
    public void submitFeedback(final String content, String osVersion) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("osVersion", osVersion);

        // content is declared final so that this anonymous subscriber can capture it for the
        // success callback.
        submitSubscriber = new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                if (activity == null) {
                    return;
                }
                activity.feedbackSuccess(content);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }
                activity.feedbackError();
            }
        };

        ApiServiceManager.getInstance().feedback(map).subscribe(submitSubscriber);

    }


    /**
     * 反馈意见的回复列表
     */
    public void loadFeedbackList( String lastId) {

        HashMap<String, Object> map = new HashMap<>();
        // The request always sends maxFeedbackId "0" and num 100, whatever lastId is passed in.
        map.put("maxFeedbackId", "0");
        map.put("num", 100);

        listSubscriber = new ReaderSubscriber<List<FeedBackResponse>>() {
            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }
                activity.feedbackListError(e);
            }

            @Override
            public void onNext(List<FeedBackResponse> feedbackBeanList) {
                super.onNext(feedbackBeanList);
                if (activity == null) {
                    return;
                }
                List<FeedBackResponse> newFeedbackList = new ArrayList<FeedBackResponse>();

                if (null != feedbackBeanList && !feedbackBeanList.isEmpty()) {
                    // Walks the server list backwards, so [c, b, a] becomes [a, b, c]. A null or
                    // empty response gives an empty list, which the activity ignores.
                    for (int j = feedbackBeanList.size() - 1; j >= 0; j--) {
                        newFeedbackList.add(feedbackBeanList.get(j));
                    }
                }
                activity.feedbackListSuccess(newFeedbackList);
            }
        };

        ApiServiceManager.getInstance().feedbackList(map).subscribe(listSubscriber);
    }

}
