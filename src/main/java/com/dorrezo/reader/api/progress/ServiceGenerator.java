package com.dorrezo.reader.api.progress;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.utils.NetworkUtils;

import g.m;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ServiceGenerator {
    /**
     * serializeNulls makes Gson write null fields out as JSON null instead of omitting them.
     */
    private static Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    private static m.b_2 builder;

    static {
        builder = new m.b_2();
        builder.c(NetworkUtils.getHttpClient());
        builder.a(RxJavaCallAdapterFactory.d());
        builder.b(SpecialGsonConverterFactory.create(gson));
    }

    public static <T> T createResponseService(Class<T> serviceClass, ProgressResponseListener progressResponseListener) {
        // builder1 is the same object as builder, not a copy, so whatever g leaves on it is seen
        // by later calls too.
        m.b_2 builder1 = builder;
        builder1.g(HttpClientHelper.addProgressResponseListener(progressResponseListener));
        T t = builder1.e().d(serviceClass);
        return t;
    }
}
