/*
 * Abstract ViewDataBinding base that keeps final references to three views of one layout and
 * passes the binding component and root up to ViewDataBinding; the Impl subclass adds the
 * pending-flag and rebind logic.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvizo.preview.dialog.input.AIPoseInviteInputView;

public abstract class PreviewDialogAiPoseInviteInputBinding extends ViewDataBinding {
    /**
     * Always zero, assigned in the static block, because the layout has no observable fields.
     */
    public static final int LOCAL_FIELD_COUNT;

    @NonNull
    public final AIPoseInviteInputView inviteInputView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final View viewPlace;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public PreviewDialogAiPoseInviteInputBinding(DataBindingComponent _bindingComponent, View _root,
                                                 AIPoseInviteInputView inviteInputView, ConstraintLayout container, View viewPlace) {
        // The 0 tells ViewDataBinding to track no observable local fields, which matches
        // LOCAL_FIELD_COUNT.
        super((Object) _bindingComponent, _root, 0);
        this.inviteInputView = inviteInputView;
        this.container = container;
        this.viewPlace = viewPlace;
    }

    @NonNull
    public static PreviewDialogAiPoseInviteInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreviewDialogAiPoseInviteInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return ViewDataBinding.<PreviewDialogAiPoseInviteInputBinding>inflateInternal(inflater, com.renvizo.preview.R.layout.preview_dialog_ai_pose_invite_input, root, attachToRoot, component);
    }
}
