/*
 * Bottom sheet with a radio group that chooses the post-processing sharpen mode, kept under
 * key_post_sharpen_mode in SpUtils preferences. onViewCreated checks the button for the saved
 * mode, then passes later changes to ModeCheckedChangeListener together with the preferences and
 * 1. onStart removes the dim and background and expands the sheet, repeating the call made from
 * onViewCreated.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.R;

public class SharpenModeBottomDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_sharpen_mode, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        expandBottomSheet();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SpUtils spUtils = SpUtils.getInstance("");
        RadioGroup modeGroup = view.findViewById(R.id.rg_sharpen_mode);
        // Only the value 2 maps to guided, and 2 is also the default when nothing is saved; any
        // other stored value, such as 0, shows off.
        int sharpenMode = spUtils.preferences.getInt("key_post_sharpen_mode", 2);
        modeGroup.check(sharpenMode == 2 ? R.id.rb_sharpen_guided : R.id.rb_sharpen_off);
        // The listener is set after check, so showing the saved mode does not go through it.
        modeGroup.setOnCheckedChangeListener(new ModeCheckedChangeListener(spUtils, 1));
        expandBottomSheet();
    }

    /**
     * Opens the sheet fully and skips the collapsed state. It does nothing until the view sits
     * inside a FrameLayout with CoordinatorLayout params, so the call from onStart covers an early
     * call from onViewCreated.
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
