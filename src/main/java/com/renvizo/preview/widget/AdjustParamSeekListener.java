package com.renvizo.preview.widget;

import com.renvizo.preview.bean.EffectNodeParamBean;

/**
 * The slider of one parameter row: while it is dragged the other rows hide, and each move by the
 * user writes the new value (-1..1 on the slider is 0..100 percent).
 */
public final class AdjustParamSeekListener implements CameraValueAdjustView.SeekChangeListener {
    public final AdjustEffectParamView view;
    public final AdjustEffectParamView.ParamHolder holder;
    public final EffectNodeParamBean bean;

    public AdjustParamSeekListener(AdjustEffectParamView view, AdjustEffectParamView.ParamHolder holder,
                                   EffectNodeParamBean bean) {
        this.view = view;
        this.holder = holder;
        this.bean = bean;
    }

    @Override
    public void onSeekChanged(float progress, int offset, boolean fromUser) {
        if (fromUser) {
            view.updateValueLabel(Math.round((progress + 1) * 50), holder, bean);
        }
    }

    @Override
    public void onSeekStart() {
        holder.floatLabel.setVisibility(android.view.View.VISIBLE);
        AdjustEffectParamView.hideOtherHolders(view, holder);
    }

    @Override
    public void onSeekEnd() {
        AdjustEffectParamView.restoreHolder(view, holder);
    }
}
