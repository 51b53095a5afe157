/*
 * Shows a centered, dimmed confirmation dialog and reports the outcome to the parent fragment
 * manager as a fragment result. The cancel and confirm buttons get shared listener objects with
 * tags 1 and 2. Back presses and outside touches go through onCancel. dispatchResult ensures at
 * most one result per dialog instance.
 */
package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvizo.common.utils.FontUtils;
import com.renvizo.preview.R;

public class AIPoseToCompositionConfirmDialog extends DialogFragment {

    /**
     * Becomes true on the first dispatchResult; later calls return without posting anything.
     */
    public boolean resultDispatched;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside cancels the dialog, which reaches onCancel and posts a cancel result.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontUtils.applyFont((TextView) view.findViewById(R.id.preview_ai_pose_to_composition_title));
        view.findViewById(R.id.preview_ai_pose_to_composition_cancel)
                .setOnClickListener(new ClickActionListener(this, 1));
        view.findViewById(R.id.preview_ai_pose_to_composition_confirm)
                .setOnClickListener(new DismissClickListener(this, 2));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_ai_pose_to_composition, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        // No window exists when getDialog is null, so nothing is styled.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Gives a fixed common_300dp width with content height. dimAmount 0.7 takes effect only
        // together with the FLAG_DIM_BEHIND added below.
        params.width = getResources().getDimensionPixelSize(R.dimen.common_300dp);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back presses and outside touches both arrive here; if a result was already dispatched,
        // this cancel is dropped.
        dispatchResult("cancel");
        super.onCancel(dialog);
    }

    /**
     * Posts a Bundle holding the key action, for example action=cancel, under the request key
     * AIPoseToCompositionConfirmResult; a listener registered for that key on the parent fragment
     * manager receives it. The flag makes the first action win, so a cancel that follows an
     * earlier dispatch is ignored.
     */
    public void dispatchResult(@NonNull String action) {
        if (resultDispatched) {
            return;
        }
        resultDispatched = true;
        Bundle result = new Bundle();
        result.putString("action", action);
        getParentFragmentManager().setFragmentResult("AIPoseToCompositionConfirmResult", result);
    }
}
