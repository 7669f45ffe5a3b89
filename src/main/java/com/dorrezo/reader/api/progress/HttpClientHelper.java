/*
 * Counts the bytes of a response body as it is read and reports them to a
 * ProgressResponseListener. addProgressResponseListener starts from OkHttpManager's client, so the
 * authorization interceptor still runs. It then adds a network interceptor that swaps each body
 * for a ProgressResponseBody. Counting happens only while the caller consumes the body's source,
 * not inside the interceptor.
 */
package com.dorrezo.reader.api.progress;

import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.api.OkHttpManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Clients of the REST calls (token header included) whose answers report how much of the body
 * has been read.
 */
public class HttpClientHelper {
    /**
     * Builds a new client per listener. As a network interceptor it does not run for answers
     * served from OkHttp's cache, so those report no progress.
     */
    public static OkHttpClient addProgressResponseListener(final ProgressResponseListener listener) {
        return OkHttpManager.getInstance().provideOkHttpClient().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
                    }
                })
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressResponseListener listener;
        /**
         * Created lazily and reused, so the running total lives in one ForwardingSource. A second
         * source() call continues the same count instead of restarting it.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressResponseListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // -1 marks end of stream and is not added. For example, reads of 8192,
                        // 8192, 1000 and then -1 give totals 8192, 16384, 17384 and 17384.
                        total += read != -1 ? read : 0;
                        // Called on every read, including the final one where done is true.
                        // contentLength() is -1 when the length is unknown, so the listener must
                        // handle that value.
                        listener.onResponseProgress(total, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
