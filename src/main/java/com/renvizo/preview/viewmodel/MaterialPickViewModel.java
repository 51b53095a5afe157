/*
 * Keeps an observable photo list and progress value, plus a main-thread Handler and an
 * ImportExecutor. Clearing the view model cancels that executor and removes anything still queued
 * on the handler.
 */
package com.renvizo.preview.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvizo.common.album.entity.Photo;

import j6.ImportExecutor;

import java.util.List;

public class MaterialPickViewModel extends ViewModel {

    public final MutableLiveData<List<Photo>> photosLiveData = new MutableLiveData<>();

    public final ImportExecutor importExecutor = new ImportExecutor();

    public final Handler mainHandler;

    public final MutableLiveData<Float> progressLiveData;

    /**
     * The first Handler and the last MutableLiveData created here are not stored in any field.
     */
    public MaterialPickViewModel() {
        new Handler(Looper.getMainLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        progressLiveData = new MutableLiveData<>();
        new MutableLiveData<>();
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        importExecutor.cancel();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
