/*
 * Builds Retrofit service proxies from one shared builder, set up once in the static block with
 * the server URL, an RxJava call adapter and a Gson converter that writes null fields.
 * createResponseService swaps in an HTTP client from HttpClientHelper wired to the given progress
 * listener, then builds a new Retrofit and returns the proxy for the requested interface.
 */
package com.dorrezo.reader.api.progress;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.utils.NetworkUtils;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ServiceGenerator {
    /**
     * Declared above the static block, and Java runs static initializers in text order, so gson is
     * already built when the block hands it to the converter; moving it below the block would pass
     * null.
     */
    private static Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    private static Retrofit.Builder builder;

    static {
        builder = new Retrofit.Builder();
        builder.baseUrl(NetworkUtils.SERVER_URL);
        builder.client(NetworkUtils.getHttpClient());
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder.addConverterFactory(SpecialGsonConverterFactory.create(gson));
    }

    public static <T> T createResponseService(Class<T> serviceClass, ProgressResponseListener progressResponseListener) {
        // builder1 is the same object as builder, not a copy, so whatever client() leaves on it is seen
        // by later calls too.
        Retrofit.Builder builder1 = builder;
        builder1.client(HttpClientHelper.addProgressResponseListener(progressResponseListener));
        // Each call builds a fresh Retrofit, so the returned proxy keeps the client set just
        // before it, even if a later call swaps the builder's client.
        T t = builder1.build().create(serviceClass);
        return t;
    }
}
