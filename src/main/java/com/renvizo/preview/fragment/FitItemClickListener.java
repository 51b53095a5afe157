package com.renvizo.preview.fragment;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.BorderUpdateSource;

import android.util.Log;

import java.util.HashMap;

import download.DownloadCallback;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import v4.ItemClickCallback;

/** A fitting (border, watermark) of a fit type tapped: it becomes that type's fit effect. */
public final class FitItemClickListener implements ItemClickCallback<BorderEntity> {
    public final ThemesResourceFragment fragment;
    public final FitTypeEntity fitType;

    public FitItemClickListener(ThemesResourceFragment fragment, FitTypeEntity fitType) {
        this.fragment = fragment;
        this.fitType = fitType;
    }

    @Override
    public void onItemClick(int position, BorderEntity border) {
        if (fragment.controller == null || border == null) {
            return;
        }
        // A fitting not installed yet is downloaded first, as in the photo edit sheet, and applied once unpacked
        if (border.needUpdate()) {
            border.setDownloadStatus(1);
            notifyItem(position);
            // Through the sheet's border download, which also records the border as installed
            Observable.create(new BorderUpdateSource(fragment.viewModel, border, border.getKey(), new DownloadCallback() {
            }))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(installed -> {
                        notifyItem(position);
                        if (fragment.isAdded()) {
                            onItemClick(position, installed);
                        }
                    }, error -> {
                        border.setDownloadStatus(0);
                        notifyItem(position);
                    });
            return;
        }
        // With the border's description (config.json) from its files, as the skin lays it out
        FittingConfig config;
        try {
            config = FittingConfigFactory.create(border.getInstallPath(), border, fragment.controller.getSelectedTheme() == null
                    ? null : fragment.controller.getSelectedTheme().getKey());
        } catch (Exception e) {
            Log.e("FitItemClickListener", "Could not read the fitting config of " + border.getKey(), e);
            ToastUtils.show(R.string.common_operation_failed);
            return;
        }
        config.setFitTypeEntity(fitType);
        config.setTypeId(fitType.getKey());
        HashMap<String, FittingConfig> effects = new HashMap<>();
        // An outer border goes under the skin's out-border type (BorderHelper.OUT_BORDER_TYPE)
        effects.put(config.hasOutBorder() ? BorderHelper.OUT_BORDER_TYPE : fitType.getKey(), config);
        fragment.controller.updateFitEffects(false, effects);
        fragment.reportFitEffectClick(fitType, true);
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyDataSetChanged();
        }
    }

    private void notifyItem(int position) {
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyItemChanged(position);
        }
    }
}
