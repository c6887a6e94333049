package com.jylib.callback;

import com.jylib.HttpInfo;

import java.io.IOException;

/** Stand-in for the jylib HTTP helper's callback; both methods run on the main thread. */
public interface Callback {
    void onSuccess(HttpInfo info) throws Exception;

    void onFailure(HttpInfo info) throws IOException;
}
