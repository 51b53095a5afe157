package com.renvizo.preview.viewmodel;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

/**
 * Publishes a gallery save's status (0 saved) to the screen that asked for it.
 */
public final class SaveSuccessConsumer implements Consumer<Integer> {

    private final MutableLiveData<Integer> result;

    public SaveSuccessConsumer(MutableLiveData<Integer> result) {
        this.result = result;
    }

    @Override
    public void accept(Integer status) {
        result.setValue(status);
    }
}
