/*
 * Panel of six 0..1000 sliders for a log curve's a, b, c and d terms plus explore and brightness
 * values, all held in one LogParams object. updateViews copies logParams onto the sliders and
 * value texts, and the seek listeners, each given the panel, handle slider changes.
 * notifyParamChange hands the current object to the registered listener. setLogParams replaces the
 * object and redraws, while the constructor shows the defaults.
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

public class AppleLogParamView extends FrameLayout {

    public interface ParamChangeListener {
        void onParamChanged(applelog.LogParams logParams);
    }

    public final TextView nameA;
    public final TextView nameB;
    public final TextView nameC;
    public final TextView nameD;

    public final TextView valueA;
    public final TextView valueB;
    public final TextView valueC;
    public final TextView valueD;
    public final TextView valueExplore;
    public final TextView valueBv;

    public final SeekBar seekBarA;
    public final SeekBar seekBarB;
    public final SeekBar seekBarC;
    public final SeekBar seekBarD;
    public final SeekBar seekBarBv;
    public final SeekBar seekBarExplore;

    /**
     * Defaults for a, b, c and d. Explore and brightness take whatever the LogParams constructor
     * leaves them.
     */
    public applelog.LogParams logParams = new applelog.LogParams(12.88f, 0.19f, 0.292f, 0.400f);

    public ParamChangeListener paramChangeListener;
    public static final int DEFAULT_VALUE = 0;

    public AppleLogParamView(@NonNull Context context) {
        this(context, null);
    }

    public AppleLogParamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.preview_apple_log_param_view, this);

        // Setting click listeners makes the panel and the slider area clickable, so taps on them
        // are handled there.
        setOnTouchListener(new LogTouchListener());
        setOnClickListener(new handlers.ClickActionListener(15));
        findViewById(R.id.ll_seek_layout).setOnClickListener(new handlers.ClickActionHandler(12));
        View confirmView = root.findViewById(R.id.iv_confirm);
        confirmView.setOnClickListener(new LogConfirmClickListener(this, 0));
        nameA = root.findViewById(R.id.tvNameA);
        nameB = root.findViewById(R.id.tvNameB);
        nameC = root.findViewById(R.id.tvNameC);
        nameD = root.findViewById(R.id.tvNameD);

        valueA = root.findViewById(R.id.tvValueA);
        valueB = root.findViewById(R.id.tvValueB);
        valueC = root.findViewById(R.id.tvValueC);
        valueD = root.findViewById(R.id.tvValueD);
        valueExplore = root.findViewById(R.id.tvValue_explore);
        valueBv = root.findViewById(R.id.tvValue_bv);

        seekBarA = root.findViewById(R.id.seekBarA);
        seekBarB = root.findViewById(R.id.seekBarB);
        seekBarC = root.findViewById(R.id.seekBarC);
        seekBarD = root.findViewById(R.id.seekBarD);
        seekBarExplore = root.findViewById(R.id.seekBar_explore);
        seekBarBv = root.findViewById(R.id.seekBar_bv);

        // Only a to d get names here; the explore and brightness rows keep their layout text.
        nameA.setText("线性光缩放(a)");
        nameB.setText("暗部基底(b)");
        nameC.setText("对数斜率(c)");
        nameD.setText("编码偏移(d)");

        // Every slider spans 0..1000, one thousandth of its parameter's range per step.
        seekBarA.setMax(1000);
        seekBarB.setMax(1000);
        seekBarC.setMax(1000);
        seekBarD.setMax(1000);
        seekBarBv.setMax(1000);
        seekBarExplore.setMax(1000);

        // updateViews overwrites this start position at the end of the constructor.
        seekBarExplore.setProgress(500);

        // Listeners are attached before updateViews, so they also see the progress it sets.
        seekBarBv.setOnSeekBarChangeListener(new LogTintSeekListener(this));
        seekBarExplore.setOnSeekBarChangeListener(new LogExploreSeekListener(this));

        seekBarA.setOnSeekBarChangeListener(new LogSeekListenerA(this));
        seekBarB.setOnSeekBarChangeListener(new LogSeekListenerB(this));
        seekBarC.setOnSeekBarChangeListener(new LogSeekListenerC(this));
        seekBarD.setOnSeekBarChangeListener(new LogSeekListenerD(this));

        updateViews();
    }


    // map each parameter from its value range onto the 0..1000 seek bar range
    public final void updateViews() {
        // a spans 0..20, so the default 12.88 lands near 644. Casts truncate rather than round.
        int progressA = (int) ((logParams.linearScale - 0.0f) / 20.0f * 1000.0f);
        int progressB = (int) ((logParams.shadowBase - 0.0f) / 1.0f * 1000.0f);
        int progressC = (int) ((logParams.logSlope - 0.0f) / 1.0f * 1000.0f);
        int progressD = (int) ((logParams.encodingOffset - 0.0f) / 1.0f * 1000.0f);
        // explore spans -1..1: -1 gives 0, 0 gives 500 and 1 gives 1000. A value outside its range
        // gives progress that SeekBar clamps to 0..1000.
        int progressExplore = (int) ((logParams.explore - -1.0f) / 2.0f * 1000.0f);
        int progressBv = (int) ((logParams.brightness - 0.0f) / 1.0f * 1000.0f);

        seekBarA.setProgress(progressA);
        seekBarB.setProgress(progressB);
        seekBarC.setProgress(progressC);
        seekBarD.setProgress(progressD);
        seekBarExplore.setProgress(progressExplore);
        seekBarBv.setProgress(progressBv);
        // String.format without a locale uses the default one, so the decimal separator follows
        // the device. The precision differs per value.
        valueA.setText(String.format("%.2f", logParams.linearScale));
        valueB.setText(String.format("%.4f", logParams.shadowBase));
        valueC.setText(String.format("%.3f", logParams.logSlope));
        valueD.setText(String.format("%.3f", logParams.encodingOffset));
        valueExplore.setText(String.format("%.2f", logParams.explore));
        valueBv.setText(String.format("%.2f", logParams.brightness));
    }

    public applelog.LogParams getLogParams() {
        return logParams;
    }

    /**
     * A null argument is ignored; otherwise the given object itself is kept and shown.
     */
    public void setLogParams(applelog.LogParams logParams) {
        if (logParams != null) {
            this.logParams = logParams;
            updateViews();
        }
    }

    /**
     * Static so listener classes can call it with the panel. It does nothing until a listener is
     * set.
     */
    public static void notifyParamChange(AppleLogParamView appleLogParamView) {
        if (appleLogParamView.paramChangeListener != null) {
            appleLogParamView.paramChangeListener.onParamChanged(appleLogParamView.logParams);
        }
    }

    public void setOnParamChangeListener(ParamChangeListener paramChangeListener) {
        this.paramChangeListener = paramChangeListener;
    }
}
