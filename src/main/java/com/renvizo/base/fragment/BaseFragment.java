package com.renvizo.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base screen part: builds its view from getContentView (or getLayoutId), or from
 * initContentView when neither names a layout, then sets it up in the order initView,
 * initListener, initData.
 */
public abstract class BaseFragment extends Fragment {
    public View mContentView;

    /** The layout to inflate; 0 or -1 (View.NO_ID) means initContentView builds the view. */
    public int getContentView() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return 0;
    }

    public View initContentView(ViewGroup container) {
        return null;
    }

    public void initView(View view, LayoutInflater inflater) {
    }

    public void initListener() {
    }

    public void initData() {
    }

    /** Closes the host screen, unless it is gone or already closing. */
    public void finishActivitySafely() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(this).get(modelClass);
    }

    public <T extends View> T findViewById(int id) {
        return mContentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        int layoutId = getContentView();
        mContentView = layoutId > 0 ? inflater.inflate(layoutId, container, false) : initContentView(container);
        initView(mContentView, inflater);
        initListener();
        initData();
        return mContentView;
    }
}
