/*
 * Gives typed access to the views of the filter info layout. An inflate method inflates the
 * layout, adds the root to the parent itself when asked, and passes it to the private constructor.
 * The constructor looks each view up by id once and keeps it in a final field, and getRoot hands
 * back that root.
 */
package com.sensetime.library.oversea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sensetime.library.oversea.R;
import com.sensetime.oversea.widget.PayGuideDragLayout;

/**
 * View binding for oversea_fragment_filter_info: one filter's name and description, the
 * before/after panes with their images, the drag handle and the bubble hint.
 */
public final class OverseaFragmentFilterInfoBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView tvFilterName;
    @NonNull
    public final TextView tvFilterDesc;
    @NonNull
    public final View viewLeft;
    @NonNull
    public final View viewRight;
    @NonNull
    public final ImageView ivLeft;
    @NonNull
    public final ImageView ivRight;
    @NonNull
    public final PayGuideDragLayout dragLayout;
    @NonNull
    public final View bubble;

    /**
     * Only reachable through inflate; the lookups happen here, so the fields never change
     * afterwards.
     */
    private OverseaFragmentFilterInfoBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.tvFilterName = rootView.findViewById(R.id.tvFilterName);
        this.tvFilterDesc = rootView.findViewById(R.id.tvFilterDesc);
        this.viewLeft = rootView.findViewById(R.id.viewLeft);
        this.viewRight = rootView.findViewById(R.id.viewRight);
        this.ivLeft = rootView.findViewById(R.id.ivLeft);
        this.ivRight = rootView.findViewById(R.id.ivRight);
        this.dragLayout = rootView.findViewById(R.id.dragLayout);
        this.bubble = rootView.findViewById(R.id.bubble);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static OverseaFragmentFilterInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated without a parent's layout params and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverseaFragmentFilterInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, so the parent only supplies layout params; attachToParent
        // set to true needs a non-null parent, since the root is then added with addView.
        View root = inflater.inflate(R.layout.oversea_fragment_filter_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new OverseaFragmentFilterInfoBinding(root);
    }
}
