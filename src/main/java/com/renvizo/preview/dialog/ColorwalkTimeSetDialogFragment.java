/*
 * Lets the user choose between the system time and a custom time of day, with layout and view
 * setup supplied through BaseFragment hooks. initViews reads the mode, source time and custom time
 * from the arguments, then fills the system hour and minute. It also presets an hour-and-minute
 * wheel from the custom time and wires the buttons. It ends with updateTimeModeUi, which switches
 * every view between the two modes. computeContentHeight gives the content height for each mode.
 */
package com.renvizo.preview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.preview.R;
import com.renvizo.preview.utils.TimeUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ColorwalkTimeSetDialogFragment extends BaseFragment {

    private static final int MODE_SYSTEM = 1;
    private static final int MODE_CUSTOM = 2;

    /**
     * Holds MODE_SYSTEM or MODE_CUSTOM. Any other value is shown like system mode, because
     * updateTimeModeUi only tests for MODE_CUSTOM.
     */
    public int mode = MODE_SYSTEM;
    public long selectedTimeMillis;
    public TimeWheelLayout timeWheel;
    public View timeWheelContainer;
    public View systemTimeValue;
    public View useSystemTimeButton;
    public View useCustomTimeButton;
    public View systemTimeCheck;
    public View customTimeCheck;
    public TextView systemTimeLabel;
    public TextView customTimeLabel;
    public View timeModeBar;

    public TimeSelectListener resultListener;

    @Override
    public int getLayoutId() {
        return R.layout.preview_fragment_colorwalk_time_set;
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments the fragment removes itself. commitAllowingStateLoss avoids an
            // exception if state is already saved, and the early return leaves every view field
            // null.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }

        mode = arguments.getInt("mode", MODE_SYSTEM);
        selectedTimeMillis = arguments.getLong("source_time", System.currentTimeMillis());
        long customTime = arguments.getLong("custom_time", -1L);

        // A source time that TimeUtils.isValidTime rejects falls back to the current time.
        if (!TimeUtils.isValidTime(selectedTimeMillis)) {
            selectedTimeMillis = System.currentTimeMillis();
        }
        // -1 marks an absent custom time. The value is then derived from the selected time through
        // TimeUtils.convertTime in the device time zone.
        if (customTime == -1L) {
            customTime = TimeUtils.convertTime(null, 2, selectedTimeMillis, TimeZone.getDefault());
        }

        timeWheel = view.findViewById(R.id.colorwalk_time_wheel);
        timeWheelContainer = view.findViewById(R.id.colorwalk_time_wheel_container);
        systemTimeValue = view.findViewById(R.id.colorwalk_system_time_value);
        useSystemTimeButton = view.findViewById(R.id.colorwalk_use_system_time);
        useCustomTimeButton = view.findViewById(R.id.colorwalk_use_custom_time);
        systemTimeCheck = view.findViewById(R.id.colorwalk_system_time_check);
        customTimeCheck = view.findViewById(R.id.colorwalk_custom_time_check);
        systemTimeLabel = view.findViewById(R.id.colorwalk_system_time_label);
        customTimeLabel = view.findViewById(R.id.colorwalk_custom_time_label);
        timeModeBar = view.findViewById(R.id.colorwalk_time_mode_bar);

        // The system time is shown in the device time zone as two-digit fields. Locale.ENGLISH
        // keeps the digits ASCII, so 9:05 becomes 09 and 05.
        Calendar systemCalendar = Calendar.getInstance();
        systemCalendar.setTimeInMillis(selectedTimeMillis);
        ((TextView) view.findViewById(R.id.colorwalk_system_hour))
                .setText(String.format(Locale.ENGLISH, "%02d", systemCalendar.get(Calendar.HOUR_OF_DAY)));
        ((TextView) view.findViewById(R.id.colorwalk_system_minute))
                .setText(String.format(Locale.ENGLISH, "%02d", systemCalendar.get(Calendar.MINUTE)));

        // The custom time is read in UTC, which makes it a wall-clock value independent of the
        // device zone: 5,400,000 ms gives hour 1 and minute 30 on any device.
        Calendar customCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        customCalendar.setTimeInMillis(customTime);

        timeWheel.setTimeMode(0);
        timeWheel.setResetWhenLinkage(false);
        // The hour label is a colon and the other labels are empty, so the wheel reads as HH:MM.
        // The label view is then styled to match the wheels at common_14dp.
        timeWheel.setTimeLabel(":", "", "");
        timeWheel.setTextSize(getResources().getDimension(com.renvizo.common.R.dimen.common_14dp));
        timeWheel.setSelectedTextSize(getResources().getDimension(com.renvizo.common.R.dimen.common_14dp));
        timeWheel.getHourLabelView().setTextColor(getResources().getColor(com.renvizo.common.R.color.common_white_80));
        timeWheel.getHourLabelView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_14dp));
        timeWheel.getHourWheelView().setTextAlign(0);
        timeWheel.getMinuteWheelView().setTextAlign(0);
        // The range spans a whole day, from 0:00:00 to 23:59:59. The preselected entry is the
        // custom hour and minute with seconds set to zero.
        timeWheel.setRange(
                TimeEntity.target(0, 0, 0),
                TimeEntity.target(23, 59, 59),
                TimeEntity.target(customCalendar.get(Calendar.HOUR_OF_DAY), customCalendar.get(Calendar.MINUTE), 0));

        // Two listener classes each serve two buttons and are told apart by the tag 0 or 1.
        useSystemTimeButton.setOnClickListener(new TimeModeClickListener(this, 0));
        useCustomTimeButton.setOnClickListener(new TimeConfirmClickListener(this, 0));
        view.findViewById(R.id.colorwalk_time_cancel).setOnClickListener(new TimeModeClickListener(this, 1));
        view.findViewById(R.id.colorwalk_time_confirm).setOnClickListener(new TimeConfirmClickListener(this, 1));
        // Runs last so the views reflect the mode read from the arguments.
        updateTimeModeUi();
    }

    public void updateTimeModeUi() {
        boolean customMode = mode == MODE_CUSTOM;
        timeWheelContainer.setVisibility(customMode ? View.VISIBLE : View.GONE);
        systemTimeValue.setVisibility(customMode ? View.GONE : View.VISIBLE);

        ViewGroup.MarginLayoutParams timeModeBarLayoutParams =
                (ViewGroup.MarginLayoutParams) timeModeBar.getLayoutParams();
        int topMargin = getResources().getDimensionPixelSize(
                customMode ? com.renvizo.common.R.dimen.common_20dp : com.renvizo.common.R.dimen.common_30dp);
        // setLayoutParams is called only on a change, which avoids a layout request when the
        // margin already matches.
        if (timeModeBarLayoutParams.topMargin != topMargin) {
            timeModeBarLayoutParams.topMargin = topMargin;
            timeModeBar.setLayoutParams(timeModeBarLayoutParams);
        }

        // Resource 0 clears the background, so only the selected button shows the selection
        // background. The selected label is opaque white and the other uses common_white_40.
        useSystemTimeButton.setBackgroundResource(customMode ? 0 : com.renvizo.common.R.drawable.common_bg_time_text_select_button);
        useCustomTimeButton.setBackgroundResource(customMode ? com.renvizo.common.R.drawable.common_bg_time_text_select_button : 0);
        systemTimeCheck.setVisibility(customMode ? View.GONE : View.VISIBLE);
        customTimeCheck.setVisibility(customMode ? View.VISIBLE : View.GONE);
        systemTimeLabel.setTextColor(customMode ? getResources().getColor(com.renvizo.common.R.color.common_white_40) : 0xFFFFFFFF);
        customTimeLabel.setTextColor(customMode ? 0xFFFFFFFF : getResources().getColor(com.renvizo.common.R.color.common_white_40));
    }

    /**
     * Sums the pixel sizes of five dimension resources in custom mode and four in system mode,
     * each rounded separately by getDimensionPixelSize. For example, values of 60, 142, 20, 40 and
     * 30dp would total 292dp, or 876px at density 3. It is static, so it needs only a Context and
     * no instance.
     */
    public static int computeContentHeight(@NonNull Context context, int mode) {
        if (mode == MODE_CUSTOM) {
            return context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_60dp)
                    + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_142dp)
                    + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_20dp)
                    + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_40dp)
                    + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_30dp);
        }
        return context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_60dp)
                + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_10dp)
                + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_60dp)
                + context.getResources().getDimensionPixelSize(com.renvizo.common.R.dimen.common_100dp);
    }


}
