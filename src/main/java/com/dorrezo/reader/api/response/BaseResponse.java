/*
 * The envelope's data is filled as T only when the full parameterized type, for example
 * BaseResponse<BookResponse>, reaches Gson. The converter factory's
 * getAdapter(TypeToken.get(type)) passes that type through, so a raw BaseResponse would leave data
 * as generic maps.
 */
package com.dorrezo.reader.api.response;

/**
 * The envelope of every JSON answer: {"code":0,"message":"...","data":...}. Code 0 is success.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
