package com.torvotec.voice.helper.util.oss;

public interface ResultCallback<T> {
    void onResult(T result);
}
