package com.torvotec.voice.helper.util.oss;

public interface UploadCallback {
    void onSuccess(String url);
    void onFailure();
}
