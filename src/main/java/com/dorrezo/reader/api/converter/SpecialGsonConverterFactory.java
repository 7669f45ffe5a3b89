package com.dorrezo.reader.api.converter;

import com.dorrezo.reader.api.model.RbtResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson both ways. Answers go through GsonResponseBodyConverter, which saves file answers and
 * checks the code of JSON ones; the ad answer (RbtResponse) comes encrypted.
 */
public class SpecialGsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    private SpecialGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static SpecialGsonConverterFactory create(Gson gson) {
        return new SpecialGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)), type == RbtResponse.class);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                return RequestBody.create(JSON, gson.toJson(value));
            }
        };
    }

    /** Query and form values: arrays (the callers' "bookIds" String[]) go out as JSON, the rest as toString(). */
    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<Object, String>() {
            @Override
            public String convert(Object value) {
                return value.getClass().isArray() ? gson.toJson(value) : value.toString();
            }
        };
    }
}
