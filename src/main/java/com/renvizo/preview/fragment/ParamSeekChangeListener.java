/*
 * Links one parameter row's seek bar to the adjust fragment. User drags update the row's value
 * through the fragment, and touch start and end focus and unfocus the row. Releasing the bar
 * writes the fragment's current parameter entity to the database on the IO scheduler.
 */
package com.renvizo.preview.fragment;

import com.renvizo.common.widget.indicatorseek.IndicatorSeekBar;
import com.renvizo.preview.bean.EffectNodeParamBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.EffectParamEntity;

import io.reactivex.schedulers.Schedulers;

/** A parameter row's bar: dragging shows only that row and pushes the value; letting go stores the values. */
public final class ParamSeekChangeListener implements IndicatorSeekBar.OnSeekChangeListener {
    public final AdjustEffectParamFragment fragment;
    public final AdjustEffectParamFragment.ParamItemViewHolder holder;
    public final EffectNodeParamBean bean;

    public ParamSeekChangeListener(AdjustEffectParamFragment fragment, AdjustEffectParamFragment.ParamItemViewHolder holder,
                                   EffectNodeParamBean bean) {
        this.fragment = fragment;
        this.holder = holder;
        this.bean = bean;
    }

    @Override
    public void onSeeking(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags push values; progress set from code passes through without an update.
        if (fromUser) {
            fragment.updateItemValue(progress, holder, bean);
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        AdjustEffectParamFragment.focusItem(fragment, holder);
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        AdjustEffectParamFragment.unfocusItem(fragment, holder);
        // The entity is read once on the calling thread and the lambda captures that reference, so
        // the save sees the object that was current at release.
        EffectParamEntity entity = fragment.mParamEntity;
        // The IO scheduler keeps the database write off the UI thread; the write is
        // fire-and-forget, with no result or error handling here.
        Schedulers.io().scheduleDirect(() -> ResourceDataBase.DatabaseHolder.instance.getBorderDao().save(entity));
    }
}
