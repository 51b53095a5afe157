/*
 * Shows a bottom sheet of actions for one MediaEntity read from the "media_entity" argument.
 * Download and publish clicks report to the public listener field, then dismiss. The caller must
 * set that listener, or clicks only close the sheet. Publish appears only when GraySwitch enables
 * the community. The sheet opens fully expanded on a transparent window.
 */
package com.renvizo.preview.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.preview.R;
import com.renvizo.preview.databinding.PreviewDialogLongPressActionBinding;
import com.renvizo.preview.db.entity.MediaEntity;

public class LongPressActionDialogFragment extends BottomSheetDialogFragment {
    private static final int DEFAULT_VALUE = 0;
    /**
     * Public and set directly by the caller. It is not saved, so a recreated dialog has no
     * listener.
     */
    public ActionListener listener;
    private MediaEntity mediaEntity;

    public interface ActionListener {
        void onPublish(MediaEntity mediaEntity);

        void onDownload(MediaEntity mediaEntity);

        void onCancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaEntity = getArguments().getParcelable("media_entity");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // 设置背景透明
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    private PreviewDialogLongPressActionBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PreviewDialogLongPressActionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.layoutDownload.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDownload(mediaEntity);
            }
            safeDismiss();
        });
        binding.layoutPublish.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPublish(mediaEntity);
            }
            safeDismiss();
        });
        // The cancel row only dismisses and does not call onCancel; only the mask tap reports a
        // cancel.
        binding.layoutCancel.setOnClickListener(v -> safeDismiss());
        if (GraySwitch.getEnableCommunity()) {
            binding.layoutPublish.setVisibility(View.VISIBLE);
            binding.layoutLine.setVisibility(View.VISIBLE);
            // A missing entity or a non-picture dims the publish row to 50% alpha with
            // half-transparent white text. Its click handler stays attached and still calls
            // onPublish.
            if (mediaEntity == null || !mediaEntity.isPicture()) {
                binding.layoutPublish.setTextColor(0x80ffffff);
                binding.layoutPublish.setAlpha(0.5f);
            } else {
                binding.layoutPublish.setTextColor(getResources().getColor(R.color.common_white));
                binding.layoutPublish.setAlpha(1f);
            }
        } else {
            binding.layoutPublish.setVisibility(View.GONE);
            binding.layoutLine.setVisibility(View.GONE);
        }

        // The content's parent is the sheet container only when hosted by the material bottom
        // sheet, whose behavior needs CoordinatorLayout params. Expanding and skipping the
        // collapsed state makes the sheet open and close in one step.
        ViewParent parent = binding.getRoot().getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout bottomSheet = (FrameLayout) parent;
            //获取behavior
            if (bottomSheet.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
            }
        }

        View layoutMask = binding.getRoot().findViewById(R.id.layoutMask);
        if (layoutMask != null) {
            layoutMask.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancel();
                }
                safeDismiss();
            });
        }
        View layoutContent = binding.getRoot().findViewById(R.id.layoutContent);
        if (layoutContent != null) {
            // The empty listener makes the content clickable so it consumes taps itself instead of
            // passing them to views beneath.
            layoutContent.setOnClickListener(v -> {
            });
        }
    }

    /**
     * dismissAllowingStateLoss lets dismissal happen after state is saved. Any exception it still
     * throws is swallowed so a click never crashes.
     */
    private void safeDismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }

    }
}
