/*
 * Bottom sheet that switches the preview edge feature on or off and chooses its mode, saving both
 * in shared preferences. onViewCreated loads the saved values into the switch and the radio group,
 * then attaches listeners. Toggling the switch saves the flag, greys out the mode buttons and asks
 * the host PreviewActivity's camera engine to refresh. onStart removes the dim and background and
 * expands the sheet.
 */
package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.camera.CameraView;
import com.renvizo.camera.engine.CameraEngine;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;

import java.util.concurrent.ConcurrentHashMap;

public class PreviewEdgeBottomDialog extends BottomSheetDialogFragment {

    /**
     * Preferences from SPGlobal, read directly through its preferences field and written through
     * putBoolean.
     */
    public SpUtils spUtils;
    public Switch enableSwitch;
    public RadioGroup modeGroup;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_preview_edge, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // A dim of 0 and a transparent background leave the content behind the sheet fully
            // visible.
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        expandBottomSheet();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConcurrentHashMap instanceMap = SpUtils.instanceMap;
        spUtils = SPGlobal.getNameSPUtils();
        enableSwitch = view.findViewById(R.id.sw_preview_edge_enable);
        modeGroup = view.findViewById(R.id.rg_preview_edge_mode);
        // The feature defaults to on when nothing has been saved.
        boolean enable = spUtils.preferences.getBoolean("key_preview_edge_enable", true);
        // The listener is cleared before setChecked, so loading the saved value neither writes
        // preferences nor refreshes the engine.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(enable);
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spUtils.putBoolean("key_preview_edge_enable", isChecked);
            setModeEnabled(isChecked);
            // The engine is refreshed only when the host is a PreviewActivity with a camera view
            // and an engine; otherwise the change is only saved.
            FragmentActivity activity = getActivity();
            if (!(activity instanceof PreviewActivity)) {
                return;
            }
            CameraView cameraView = ((PreviewActivity) activity).mCameraView;
            if (cameraView == null) {
                return;
            }
            CameraEngine engine = cameraView.getCameraDisplay().cameraEngine;
            if (engine != null) {
                engine.refresh();
            }
        });
        modeGroup.setOnCheckedChangeListener(null);
        // Stored values 0, 1 and 2 check off, fast and high quality. Any other value, for example
        // 3, checks the default button. With nothing saved the value is 0, so off is checked.
        int edgeMode = spUtils.preferences.getInt("key_preview_edge_mode", 0);
        switch (edgeMode) {
            case 0:
                modeGroup.check(R.id.rb_preview_edge_off);
                break;
            case 1:
                modeGroup.check(R.id.rb_preview_edge_fast);
                break;
            case 2:
                modeGroup.check(R.id.rb_preview_edge_hq);
                break;
            default:
                modeGroup.check(R.id.rb_preview_edge_default);
                break;
        }
        // Attached only after the saved mode is checked, so loading that mode does not reach this
        // listener.
        modeGroup.setOnCheckedChangeListener(new ModeCheckedChangeListener(this, 0));
        setModeEnabled(enable);
        expandBottomSheet();
    }

    /**
     * ViewGroup.setEnabled does not pass down to children, so each radio button is enabled or
     * disabled on its own and faded to 0.4 alpha when off; enabling restores full alpha.
     */
    public final void setModeEnabled(boolean enable) {
        modeGroup.setEnabled(enable);
        for (int i = 0; i < modeGroup.getChildCount(); i++) {
            View child = modeGroup.getChildAt(i);
            child.setEnabled(enable);
            child.setAlpha(enable ? 1.0f : 0.4f);
        }
    }

    /**
     * Opens the sheet fully and skips the collapsed state, so a single swipe down hides it. It
     * returns without effect until the content view sits in the sheet's FrameLayout with
     * CoordinatorLayout params, so the call from onStart covers an early call from onViewCreated.
     */
    public final void expandBottomSheet() {
        View view = getView();
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (!(parent instanceof FrameLayout)) {
            return;
        }
        FrameLayout bottomSheet = (FrameLayout) parent;
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
    }
}
