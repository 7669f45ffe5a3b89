/*
 * Keeps one shared RetrofitManager whose provideRetrofit wires a caller-supplied OkHttpClient,
 * such as the one from OkHttpManager, into a Retrofit instance.
 */
package com.dorrezo.reader.api;

import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;
import com.dorrezo.reader.utils.NetworkUtils;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit of the REST server: base URL NetworkUtils.SERVER_URL, RxJava calls, the
 * app's Gson converter.
 */
public class RetrofitManager {
    private static final RetrofitManager INSTANCE = new RetrofitManager();

    public static RetrofitManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new Retrofit is built on every call. Retrofit rejects a base URL whose path does not end
     * in "/". serializeNulls makes request bodies carry null fields as explicit JSON nulls instead
     * of dropping them.
     */
    public Retrofit provideRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(NetworkUtils.SERVER_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(SpecialGsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .build();
    }
}
