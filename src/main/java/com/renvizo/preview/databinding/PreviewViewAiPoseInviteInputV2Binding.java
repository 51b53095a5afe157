/*
 * Data binding base for the six-cell AI pose invite code input: the hidden edit field that takes
 * the typed code, the row of cells, each cell's text and its cursor. No observable local fields.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvizo.preview.R;

/**
 * Instances come only from the inflate methods, which go through ViewDataBinding.inflateInternal
 * with the preview_view_ai_pose_invite_input_v2 layout.
 */
public abstract class PreviewViewAiPoseInviteInputV2Binding extends ViewDataBinding {
    /**
     * Focusable field that receives the keyboard input; the six cells below show its text.
     */
    @NonNull
    public final EditText editText;

    /**
     * Container of the six visible cells.
     */
    @NonNull
    public final FrameLayout codeRow;

    /**
     * Cells 1 to 6 in display order, one character each.
     */
    @NonNull
    public final TextView tvCode1;

    @NonNull
    public final TextView tvCode2;

    @NonNull
    public final TextView tvCode3;

    @NonNull
    public final TextView tvCode4;

    @NonNull
    public final TextView tvCode5;

    @NonNull
    public final TextView tvCode6;

    /**
     * Cursor markers 1 to 6, paired by number with the cells above.
     */
    @NonNull
    public final View vCursor1;

    @NonNull
    public final View vCursor2;

    @NonNull
    public final View vCursor3;

    @NonNull
    public final View vCursor4;

    @NonNull
    public final View vCursor5;

    @NonNull
    public final View vCursor6;

    public PreviewViewAiPoseInviteInputV2Binding(DataBindingComponent _bindingComponent, View _root,
            EditText editText, FrameLayout codeRow, TextView tvCode1, TextView tvCode2,
            TextView tvCode3, TextView tvCode4, TextView tvCode5, TextView tvCode6, View vCursor1,
            View vCursor2, View vCursor3, View vCursor4, View vCursor5, View vCursor6) {
        // Passes zero as the count of tracked local fields, so the base class watches no
        // observables for this layout.
        super((Object) _bindingComponent, _root, 0);
        this.editText = editText;
        this.codeRow = codeRow;
        this.tvCode1 = tvCode1;
        this.tvCode2 = tvCode2;
        this.tvCode3 = tvCode3;
        this.tvCode4 = tvCode4;
        this.tvCode5 = tvCode5;
        this.tvCode6 = tvCode6;
        this.vCursor1 = vCursor1;
        this.vCursor2 = vCursor2;
        this.vCursor3 = vCursor3;
        this.vCursor4 = vCursor4;
        this.vCursor5 = vCursor5;
        this.vCursor6 = vCursor6;
    }

    @NonNull
    public static PreviewViewAiPoseInviteInputV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component, which is whatever DataBindingUtil
        // currently has set, possibly null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The component is typed as Object here and handed straight to inflateInternal. When
     * attachToRoot is true, the inflated view is added to root.
     */
    @NonNull
    @Deprecated
    public static PreviewViewAiPoseInviteInputV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<PreviewViewAiPoseInviteInputV2Binding>inflateInternal(inflater,
                R.layout.preview_view_ai_pose_invite_input_v2, root, attachToRoot, component);
    }
}
