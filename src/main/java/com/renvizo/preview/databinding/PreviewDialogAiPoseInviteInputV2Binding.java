/*
 * Abstract ViewDataBinding base that stores five views of one layout as final fields: an unlock
 * TextView, a keyboard gap view, the V2 invite input view, a card LinearLayout and a placeholder.
 * Its constructor passes the component and root up with zero observable fields. The Impl subclass
 * tracks pending rebinds.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvizo.preview.dialog.input.AIPoseInviteInputViewV2;

public abstract class PreviewDialogAiPoseInviteInputV2Binding extends ViewDataBinding {
    /**
     * Always zero, assigned in the static block, because no observable fields exist.
     */
    public static final int LOCAL_FIELD_COUNT;

    @NonNull
    public final TextView btnUnlock;

    @NonNull
    public final View cardKeyboardGap;

    @NonNull
    public final AIPoseInviteInputViewV2 inviteInputView;

    @NonNull
    public final LinearLayout dialogCard;

    @NonNull
    public final View viewPlace;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    /**
     * Callers must pass the views in this parameter order; each argument is assigned to the field
     * of the same name.
     */
    public PreviewDialogAiPoseInviteInputV2Binding(DataBindingComponent _bindingComponent, View _root,
                                                   TextView btnUnlock, View cardKeyboardGap, AIPoseInviteInputViewV2 inviteInputView, LinearLayout dialogCard, View viewPlace) {
        // The 0 tells ViewDataBinding to watch no local fields, matching LOCAL_FIELD_COUNT.
        super((Object) _bindingComponent, _root, 0);
        this.btnUnlock = btnUnlock;
        this.cardKeyboardGap = cardKeyboardGap;
        this.inviteInputView = inviteInputView;
        this.dialogCard = dialogCard;
        this.viewPlace = viewPlace;
    }

    @NonNull
    public static PreviewDialogAiPoseInviteInputV2Binding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreviewDialogAiPoseInviteInputV2Binding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return ViewDataBinding.<PreviewDialogAiPoseInviteInputV2Binding>inflateInternal(inflater, com.renvizo.preview.R.layout.preview_dialog_ai_pose_invite_input_v2, root, attachToRoot, component);
    }
}
