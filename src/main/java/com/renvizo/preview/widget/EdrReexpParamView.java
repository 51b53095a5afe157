/*
 * Inflates eight labelled sliders into this FrameLayout, each tied to one float field of an
 * EdrReexpParams. Every slider has 1000 steps mapped linearly onto its own range. updateViews
 * pushes the held edrParams into the sliders and labels. setEdrParams replaces the held params and
 * refreshes the display, and getEdrParams returns params.copy(). Each slider's listener is built
 * with this view, the slider's range, field name, label and number format. The constructor ends
 * with updateViews, so the controls start out showing EdrReexpParams.defaults().
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.preview.R;
import com.renvizo.preview.dialog.PressedAlphaTouchListener;

import edr.EdrReexpParams;

public class EdrReexpParamView extends FrameLayout {

    public static final int DEFAULT_FLAGS = 0;

    public final TextView blackLabel;
    public final TextView whiteLabel;
    public final TextView gainLabel;
    public final TextView pivotLabel;
    public final TextView edrStrengthLabel;
    public final TextView edrMaxLabel;
    public final TextView reexpGainLabel;
    public final TextView reexpRolloffLabel;

    public final SeekBar blackSeekBar;
    public final SeekBar whiteSeekBar;
    public final SeekBar gainSeekBar;
    public final SeekBar pivotSeekBar;
    public final SeekBar edrStrengthSeekBar;
    public final SeekBar edrMaxSeekBar;
    public final SeekBar reexpGainSeekBar;
    public final SeekBar reexpRolloffSeekBar;
    /**
     * This is the instance the sliders and labels are drawn from. It starts at the defaults until
     * setEdrParams is given a non-null value.
     */
    public EdrReexpParams edrParams = EdrReexpParams.defaults();


    /**
     * Only stored by the methods here. It is public so that code holding this view can reach it.
     */
    public ParamChangeListener paramChangeListener;

    public EdrReexpParamView(@NonNull Context context) {
        this(context, null);
    }

    public EdrReexpParamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // With this view passed as root, the layout's children are attached here and inflate
        // returns this view itself, so rootView and this are the same object.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.preview_edr_reexp_param_view, this);
        setOnTouchListener(new PressedAlphaTouchListener());
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(new LogConfirmClickListener(this));
        blackLabel = rootView.findViewById(R.id.tvValueBlack);
        whiteLabel = rootView.findViewById(R.id.tvValueWhite);
        gainLabel = rootView.findViewById(R.id.tvValueGain);
        pivotLabel = rootView.findViewById(R.id.tvValuePivot);
        edrStrengthLabel = rootView.findViewById(R.id.tvValueEdrStrength);
        edrMaxLabel = rootView.findViewById(R.id.tvValueEdrMax);
        reexpGainLabel = rootView.findViewById(R.id.tvValueReexpGain);
        reexpRolloffLabel = rootView.findViewById(R.id.tvValueReexpRolloff);

        blackSeekBar = rootView.findViewById(R.id.seekBarBlack);
        whiteSeekBar = rootView.findViewById(R.id.seekBarWhite);
        gainSeekBar = rootView.findViewById(R.id.seekBarGain);
        pivotSeekBar = rootView.findViewById(R.id.seekBarPivot);
        edrStrengthSeekBar = rootView.findViewById(R.id.seekBarEdrStrength);
        edrMaxSeekBar = rootView.findViewById(R.id.seekBarEdrMax);
        reexpGainSeekBar = rootView.findViewById(R.id.seekBarReexpGain);
        reexpRolloffSeekBar = rootView.findViewById(R.id.seekBarReexpRolloff);

        // All eight sliders use 0 to 1000, so one step equals (max − min) / 1000. For example,
        // 0.0002 for black and 0.0115 for edrMax.
        blackSeekBar.setMax(1000);
        whiteSeekBar.setMax(1000);
        gainSeekBar.setMax(1000);
        pivotSeekBar.setMax(1000);
        edrStrengthSeekBar.setMax(1000);
        edrMaxSeekBar.setMax(1000);
        reexpGainSeekBar.setMax(1000);
        reexpRolloffSeekBar.setMax(1000);

        // The min and max passed here must match those hard-coded in updateViews. If only one is
        // changed, a slider's position and its value disagree.
        blackSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.0f, 0.2f, "black", blackLabel, "%.3f"));
        whiteSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.5f, 2.0f, "white", whiteLabel, "%.2f"));
        gainSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.5f, 2.0f, "gain", gainLabel, "%.2f"));
        pivotSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.0f, 1.5f, "pivot", pivotLabel, "%.2f"));
        edrStrengthSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.1f, 2.0f, "edrStrength", edrStrengthLabel, "%.2f"));
        edrMaxSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.5f, 12.0f, "edrMax", edrMaxLabel, "%.2f"));
        reexpGainSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.5f, 3.0f, "reexpGain", reexpGainLabel, "%.2f"));
        reexpRolloffSeekBar.setOnSeekBarChangeListener(new AnimationListener(this, 0.1f, 3.0f, "reexpRolloff", reexpRolloffLabel, "%.2f"));

        // If progress changes, setProgress calls each slider listener attached above with fromUser
        // false. This initial sync reaches them too.
        updateViews();
    }

    /**
     * 更新所有控件的显示
     */
    public final void updateViews() {
        // Each progress is (value − min) / (max − min) × 1000, cut toward zero by the int cast.
        // For example, white 1.25 gives 0.75 / 1.5 × 1000 = 500, and edrMax 6.25 gives 5.75 / 11.5
        // × 1000 = 500. Float error can leave a value one step low.
        int blackProgress = (int)((edrParams.black - 0.0f) / (0.2f) * 1000);
        int whiteProgress = (int)((edrParams.white - 0.5f) / (2.0f - 0.5f) * 1000);
        int gainProgress = (int)((edrParams.gain - 0.5f) / (2.0f - 0.5f) * 1000);
        int pivotProgress = (int)((edrParams.pivot - 0.0f) / (1.5f - 0.0f) * 1000);
        int edrStrengthProgress = (int)((edrParams.edrStrength - 0.1f) / (2.0f - 0.1f) * 1000);
        int edrMaxProgress = (int)((edrParams.edrMax - 0.5f) / (12.0f - 0.5f) * 1000);
        int reexpGainProgress = (int)((edrParams.reexpGain - 0.5f) / (3.0f - 0.5f) * 1000);
        int reexpRolloffProgress = (int)((edrParams.reexpRolloff - 0.1f) / (3.0f - 0.1f) * 1000);


        // setProgress clamps to 0 to 1000, so a value outside its range pins the slider to an end.
        // Its label still shows the actual number.
        blackSeekBar.setProgress(blackProgress);
        whiteSeekBar.setProgress(whiteProgress);
        gainSeekBar.setProgress(gainProgress);
        pivotSeekBar.setProgress(pivotProgress);
        edrStrengthSeekBar.setProgress(edrStrengthProgress);
        edrMaxSeekBar.setProgress(edrMaxProgress);
        reexpGainSeekBar.setProgress(reexpGainProgress);
        reexpRolloffSeekBar.setProgress(reexpRolloffProgress);

        // Black uses three decimals because its range is only 0.2 wide, and the others use two.
        // String.format follows the default locale, so the decimal separator can differ between
        // devices.
        blackLabel.setText(String.format("%.3f", edrParams.black));
        whiteLabel.setText(String.format("%.2f", edrParams.white));
        gainLabel.setText(String.format("%.2f", edrParams.gain));
        pivotLabel.setText(String.format("%.2f", edrParams.pivot));
        edrStrengthLabel.setText(String.format("%.2f", edrParams.edrStrength));
        edrMaxLabel.setText(String.format("%.2f", edrParams.edrMax));
        reexpGainLabel.setText(String.format("%.2f", edrParams.reexpGain));
        reexpRolloffLabel.setText(String.format("%.2f", edrParams.reexpRolloff));
    }

    /**
     * 设置EDR和ReEXP参数
     * @param params EDR和ReEXP参数对象
     */
    public void setEdrParams(EdrReexpParams params) {
        // A null argument is ignored, leaving the current params and display unchanged.
        if (params != null) {
            // What is stored is the result of params.copy(), not the caller's reference.
            this.edrParams = params.copy();
            updateViews();
        }
    }

    /**
     * 获取当前的EDR和ReEXP参数
     * @return EDR和ReEXP参数对象
     */
    public EdrReexpParams getEdrParams() {
        // Each call returns a new copy() result, not the held field.
        return this.edrParams.copy();
    }

    /**
     * 设置参数改变监听器
     * @param listener 参数改变监听器
     */
    public void setOnParamChangeListener(ParamChangeListener listener) {
        // Only one listener is kept, so a second call replaces the first.
        this.paramChangeListener = listener;
    }

    /** Told of every slider change, with a copy of the new parameters. */
    public interface ParamChangeListener {
        void onParamChanged(EdrReexpParams params);
    }
}
