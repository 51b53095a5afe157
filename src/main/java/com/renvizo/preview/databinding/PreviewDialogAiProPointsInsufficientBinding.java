/*
 * Binds a LinearLayout root to its five required children: cancel, confirm, message and title
 * TextViews and a wordmark ImageView. The static bind method looks up each child by ID and builds
 * the binding only when all five are found. If any child is missing, it throws with that child's
 * resource name. getRoot returns the root that was passed to bind.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvizo.preview.R;

/**
 * Instances are normally built by bind, which guarantees that every field is non-null.
 */
public final class PreviewDialogAiProPointsInsufficientBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView wordmarkImage;

    public PreviewDialogAiProPointsInsufficientBinding(@NonNull LinearLayout rootView,
                                                        @NonNull TextView cancelButton, @NonNull TextView confirmButton,
                                                        @NonNull TextView messageText, @NonNull TextView titleText,
                                                        @NonNull ImageView wordmarkImage) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.messageText = messageText;
        this.titleText = titleText;
        this.wordmarkImage = wordmarkImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Fails fast on the first missing child instead of returning a partially filled binding.
     */
    @NonNull
    public static PreviewDialogAiProPointsInsufficientBinding bind(@NonNull View rootView) {
        // Holds the ID currently being looked up, so the ID is still set when a lookup fails and
        // the block is left early.
        int id;
        // Labeled block: any break skips the return and falls through to the throw below. The
        // String named missingId later on is a separate name, because Java keeps labels apart from
        // variables.
        missingId: {
            // Lookups run in the order cancel, confirm, message, title, wordmark, so only the
            // first missing view is reported.
            id = R.id.preview_points_insufficient_cancel;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.preview_points_insufficient_confirm;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.preview_points_insufficient_message;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.preview_points_insufficient_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.preview_points_insufficient_wordmark;
            ImageView wordmarkImage = ViewBindings.findChildViewById(rootView, id);
            if (wordmarkImage == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; a root of any other type throws ClassCastException
            // here.
            return new PreviewDialogAiProPointsInsufficientBinding((LinearLayout) rootView, cancelButton,
                    confirmButton, messageText, titleText, wordmarkImage);
        }
        // Example: if the confirm view is absent, id is still
        // R.id.preview_points_insufficient_confirm, and its full resource name is placed in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views are reported as NullPointerException, not as a null return.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
