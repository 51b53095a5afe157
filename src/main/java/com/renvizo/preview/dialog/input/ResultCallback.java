package com.renvizo.preview.dialog.input;

/** How an action handed to another part ended. */
public interface ResultCallback {
    void onResult(boolean success);
}
