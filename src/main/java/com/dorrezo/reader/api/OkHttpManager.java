/*
 * Builds the HTTP client used by the REST calls. It derives a client from NetworkUtils' shared
 * client and adds an interceptor that puts the current authorization value from TokenUtils on
 * every outgoing request.
 */
package com.dorrezo.reader.api;

import android.text.TextUtils;

import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.TokenUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp client of the REST calls: the shared client of NetworkUtils plus the
 * "Authorization: Bearer &lt;token&gt;" header of the signed-in account.
 */
public class OkHttpManager {
    /**
     * Created eagerly when the class loads. The class keeps no other state, so every caller shares
     * this one instance.
     */
    private static final OkHttpManager INSTANCE = new OkHttpManager();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds a new client through newBuilder, which reuses the base client's connection
     * pool and dispatcher. Callers that need one client should therefore hold on to the result.
     */
    public OkHttpClient provideOkHttpClient() {
        return NetworkUtils.getHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The value is read on each request, not when the client is built. A token
                        // that changes after sign-in or sign-out takes effect without rebuilding
                        // the client.
                        String authorization = TokenUtils.getAuthorization();
                        Request request = chain.request();
                        // A null or empty value sends the request unchanged. header() replaces any
                        // Authorization header already present rather than adding a second one.
                        if (!TextUtils.isEmpty(authorization)) {
                            request = request.newBuilder().header("Authorization", authorization).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }
}
