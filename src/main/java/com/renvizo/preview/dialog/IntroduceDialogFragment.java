/*
 * Shows the introduction layout as a bottom sheet that opens fully expanded on a transparent
 * background, and closes it when the start-selection button is tapped. Each lifecycle and
 * visibility callback calls the base implementation first and then reports to the analytics
 * tracking helper.
 */
package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.preview.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class IntroduceDialogFragment extends BottomSheetDialogFragment {
    /**
     * Set through setOnStartSelectionListener; the interface it uses declares no methods.
     */
    public OnStartSelectionListener onStartSelectionListener;

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the standard bottom sheet dialog; the sheet's state is configured later, in
        // onViewCreated, once the view has a parent.
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_introduce, container, false);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置开始选择按钮点击事件
        TextView btnStartSelection = view.findViewById(R.id.tv_start_selection);
        // dismissAllowingStateLoss lets the tap close the sheet even after the host has saved its
        // state.
        btnStartSelection.setOnClickListener(v -> dismissAllowingStateLoss());

        View rootView = getView();
        if (rootView != null) {
            // The parent is the sheet's FrameLayout container. BottomSheetBehavior.from needs a
            // view whose params are CoordinatorLayout params, which is why both checks come first.
            ViewParent viewParent = rootView.getParent();
            if (viewParent instanceof FrameLayout) {
                FrameLayout containerLayout = (FrameLayout) viewParent;
                ViewGroup.LayoutParams layoutParams = containerLayout.getLayoutParams();
                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(containerLayout);
                    // Expanded with the collapsed state skipped, so the sheet opens at full height
                    // and dragging it down hides it rather than stopping part way.
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setSkipCollapsed(true);
                    behavior.setHideable(true);
                }
            }
        }

        // 设置BottomSheet容器背景为透明
        View root = getView();
        if (root != null) {
            ViewParent parent = root.getParent();
            // Both the parent and the grandparent are made transparent, so only the inflated
            // layout's own background shows.
            if (parent instanceof View) {
                ((View) parent).setBackgroundColor(Color.TRANSPARENT);

                ViewParent grandParent = ((View) parent).getParent();
                if (grandParent instanceof View) {
                    ((View) grandParent).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each tracked override calls super first and then reports the change to the tracking
        // helper.
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public final void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    public void setOnStartSelectionListener(OnStartSelectionListener listener) {
        this.onStartSelectionListener = listener;
    }

    /**
     * 开始选择按钮点击监听接口
     */
    public interface OnStartSelectionListener {
    }
}
