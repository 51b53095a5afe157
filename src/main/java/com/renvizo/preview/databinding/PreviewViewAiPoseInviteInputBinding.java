/*
 * Abstract ViewDataBinding base that keeps final references to an EditText input field, a
 * ConstraintLayout and a UniformTextView, and passes the component and root up with zero
 * observable fields.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvizo.common.widget.UniformTextView;

public abstract class PreviewViewAiPoseInviteInputBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final UniformTextView inviteText;

    static {
        // Always zero, assigned statically; no observable fields are tracked.
        LOCAL_FIELD_COUNT = 0;
    }

    /**
     * Arguments arrive as inviteText, inputField, rootLayout, an order that differs from the field
     * declarations, so callers must follow this signature.
     */
    public PreviewViewAiPoseInviteInputBinding(DataBindingComponent _bindingComponent, View _root,
                                               UniformTextView inviteText, EditText inputField, ConstraintLayout rootLayout) {
        // The 0 matches LOCAL_FIELD_COUNT, so ViewDataBinding allocates no listeners for
        // observable fields.
        super((Object) _bindingComponent, _root, 0);
        this.inviteText = inviteText;
        this.inputField = inputField;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static PreviewViewAiPoseInviteInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreviewViewAiPoseInviteInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return ViewDataBinding.<PreviewViewAiPoseInviteInputBinding>inflateInternal(inflater, com.renvizo.preview.R.layout.preview_view_ai_pose_invite_input, root, attachToRoot, component);
    }
}
