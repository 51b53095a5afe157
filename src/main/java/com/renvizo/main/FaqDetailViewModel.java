/*
 * Holds the state for the FAQ detail screen. It exposes the LiveData that delivers the local FAQ
 * directory, the composite disposable that the activity's request is added to, and a FittingTask
 * that can be cancelled. onCleared disposes the requests and cancels the task.
 */
package com.renvizo.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;

import io.reactivex.disposables.CompositeDisposable;

import tasks.FittingTask;

public class FaqDetailViewModel extends ViewModel {

    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Emits the directory path that the activity turns into a file URL for the web view.
     */
    public final MutableLiveData<String> urlLiveData = new MutableLiveData<>();
    public final SpUtils spUtils;
    public FittingTask releasable;

    public FaqDetailViewModel() {
        spUtils = SPGlobal.getPackageSPUtils();
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        disposables.dispose();
        // Cancels the task only if one has been assigned; if it is null there is nothing to
        // cancel.
        if (releasable != null) {
            releasable.cancel();
        }
    }
}
