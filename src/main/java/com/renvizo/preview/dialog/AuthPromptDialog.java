/*
 * Shows a centred, fixed-size dialog with three permission rows (camera, microphone, photos/media)
 * and a start button. Tapping a row asks for its permissions through RxPermissions and hands each
 * result to a PermissionResultConsumer. Every onResume re-reads the real grant state to restyle
 * the rows and to enable start only when all needed permissions are held. Start dismisses the
 * dialog, and onDestroy posts to the "permission_ready_event" channel if the camera permission is
 * held.
 */
package com.renvizo.preview.dialog;

import utils.DisplayUtils;
import utils.PermissionUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.widget.UniformTextView;
import com.renvizo.preview.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import callback.PermissionResultConsumer;

public class AuthPromptDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Created in initView, so initView must run before any row can be tapped.
     */
    public RxPermissions rxPermissions;
    public TextView cameraAuthView;
    public TextView micAuthView;
    public TextView photoAuthView;
    public UniformTextView startShotView;

    @Override
    public final int getLayoutResId() {
        return R.layout.preview_dialog_auth_prompt;
    }

    @Override
    public final void initView(View view) {

        // Bound to this fragment, so permission prompts are tied to the fragment's lifecycle.
        rxPermissions = new RxPermissions(this);

        cameraAuthView = view.findViewById(R.id.tv_camera_auth);
        micAuthView = view.findViewById(R.id.tv_mic_auth);
        photoAuthView = view.findViewById(R.id.tv_photo_auth);
        startShotView = view.findViewById(R.id.tv_start_shot);

        cameraAuthView.setOnClickListener(this);
        micAuthView.setOnClickListener(this);
        photoAuthView.setOnClickListener(this);
        startShotView.setOnClickListener(this);
    }

    public final void onAttached() {

    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // Touching outside does not close the dialog, so the start button is the dialog's own way
        // out.
        return false;
    }

    /**
     * The returned subscription is not kept. Each per-permission result goes to a new consumer
     * built with this fragment, the tapped row and the same permission list.
     */
    @SuppressLint("CheckResult")
    public final void requestPermissions(TextView view, String... permissions) {
        rxPermissions.requestEach(permissions)
                .subscribe(new PermissionResultConsumer(this, view, permissions));
    }

    /**
     * The row counts as authorised only if every listed permission is held. On API 33 and above,
     * one missing media permission leaves the photo row "unopened".
     */
    public final void refreshAuthState(TextView view, String... permissions) {
        boolean authResult = PermissionUtils.hasPermissions(getContext(), permissions);

        // 更新按钮样式
        if (authResult) {
            view.setText(getString(com.renvizo.common.R.string.common_opened));
            view.setTextColor(getResources().getColor(R.color.common_theme_color));
            view.setBackgroundResource(com.renvizo.common.R.drawable.common_shape_opened);
        } else {
            view.setText(getString(com.renvizo.common.R.string.common_unopened));
            view.setTextColor(getResources().getColor(R.color.common_black));
            view.setBackgroundResource(com.renvizo.common.R.drawable.common_selector_unopened);
        }

        // 更新enable属性
        view.setEnabled(!authResult);
    }

    public final float getWidthRatio() {
        return 0.75f;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final int getHeight() {
        // 337.5 dp tall and 388.5 dp wide, turned into pixels for the current screen by
        // DisplayUtils.
        return DisplayUtils.dpToPx(getContext(), 337.5f);
    }

    @Override
    public final int getWidth() {
        return DisplayUtils.dpToPx(getContext(), 388.5f);
    }

    @Override
    public final void onClick(View v) {

        if (v.getId() == R.id.tv_camera_auth) {
            requestPermissions(cameraAuthView, Manifest.permission.CAMERA);

        } else if (v.getId() == R.id.tv_mic_auth) {
            requestPermissions(micAuthView, Manifest.permission.RECORD_AUDIO);

        } else if (v.getId() == R.id.tv_photo_auth) {
            // API 33 and above split storage access into media permissions, so images and video
            // are asked for in one prompt. Older versions ask for WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(photoAuthView,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                requestPermissions(photoAuthView,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        } else if (v.getId() == R.id.tv_start_shot) {
            // Dismissing allows state loss, so closing after the activity has saved its state does
            // not throw. Dismissing leads to onDestroy, which may post the ready event.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the camera permission decides whether the event is posted. The empty string value
        // carries no data and only signals listeners.
        if (PermissionUtils.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            LiveDataBus.Holder.INSTANCE.getChannel("permission_ready_event").setValue("");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onResume runs again after a system permission prompt or the settings screen closes, so
        // the rows show the current grants.
        refreshAuthState(cameraAuthView, Manifest.permission.CAMERA);
        refreshAuthState(micAuthView, Manifest.permission.RECORD_AUDIO);
        boolean authResult;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            refreshAuthState(photoAuthView,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO);
            // Start needs all three rows' permissions at once, using the same API split as
            // onClick.
            authResult = PermissionUtils.hasPermissions(
                    getContext(),
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            refreshAuthState(photoAuthView, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            authResult = PermissionUtils.hasPermissions(
                    getContext(),
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        startShotView.setEnabled(authResult);
        Resources resources = getContext().getResources();
        // Without full permission, start uses faded white text on a muted theme fill. Once every
        // permission is granted, it switches to black text on white.
        if (!authResult) {
            startShotView.setTextColor(resources.getColor(R.color.common_white_30));
            int solid = resources.getColor(R.color.common_theme_color_bg_tweak);
            startShotView.setButtonBackgroundColor(solid, 0, solid);

        } else {
            startShotView.setTextColor(resources.getColor(R.color.common_black));
            startShotView.setButtonBackgroundColor(Color.WHITE, 0, Color.WHITE);
        }
    }
}
