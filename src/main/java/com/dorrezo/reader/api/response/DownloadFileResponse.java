package com.dorrezo.reader.api.response;

import java.io.File;

/**
 * Made by GsonResponseBodyConverter for a binary answer: code 0 and the saved file, or code 1 and
 * a message when the body could not be saved.
 */
public class DownloadFileResponse {
    private int code;
    private String message;
    private transient File file;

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

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
