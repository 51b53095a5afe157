/*
 * Lets the user choose between the current system date and a custom date picked on a
 * year/month/day wheel, then reports the choice through TimeSelectListener. The caller passes a
 * mode under "key_time_mode" and may pass a saved timestamp under "key_custom_time_mills".
 * initView reads both to seed timeMode and the wheel's starting date. The two switch icons flip
 * timeMode, and updateSwitchImages keeps the icons in step with it. Confirm builds a timestamp
 * from the mode and the wheel, closes the dialog and calls the listener. Missing arguments or
 * restoration from saved state remove the fragment without showing it.
 */
package com.renvizo.base.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.renvizo.base.R;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import logging.Logger2;

/**
 * 水印时间设置弹窗
 */

public class TimeWaterSetDialogFragment extends BaseDialogFragment {
    public static final int DEFAULT_TIME_MODE = 0;
    public ImageView systemSwitch;
    public ImageView customSwitch;
    public DateWheelLayout dateWheel;
    public TextView confirmView;
    // 1 = system date, 2 = custom date
    public int timeMode = 1;
    /**
     * Called only from confirm; when it is null, confirm just closes the dialog.
     */
    public TimeSelectListener listener;

    @Override
    public final int getLayoutResId() {
        return R.layout.common_layout_water_mark_set;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final int getHeight() {
        // The fixed 337.6dp by 357.8dp size is converted to pixels for the current density.
        return DensityUtils.dpToPx(getContext(), 357.8f);
    }

    @Override
    public final int getWidth() {
        return DensityUtils.dpToPx(getContext(), 337.6f);
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        Bundle arguments = getArguments();
        // With no arguments there is no mode to show. The fragment removes itself through its
        // parent manager and returns before any click listener or view is wired.
        if (arguments == null) {
            Logger2.error("TimeWaterSetDialogFragment", "arguments == null dismiss", null);
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                dismissAllowingStateLoss();
                // This is the result for any mode other than 2, and also the fallback if building
                // the custom date throws.
                long customTimeMills = System.currentTimeMillis();
                if (timeMode == 2) {
                    try {
                        int day = dateWheel.getSelectedDay();
                        int month = dateWheel.getSelectedMonth();
                        int year = dateWheel.getSelectedYear();
                        Calendar dayCalendar = Calendar.getInstance();
                        dayCalendar.set(Calendar.YEAR, year);
                        // The wheel gives 1-based months while Calendar.MONTH is 0-based, so a
                        // picked March (3) is stored as 2.
                        dayCalendar.set(Calendar.MONTH, month - 1);
                        dayCalendar.set(Calendar.DATE, day);
                        Calendar nowCalendar = Calendar.getInstance();
                        // The current clock time is copied onto the picked day. For example,
                        // picking 2020/03/15 at 14:05:09.120 gives 2020-03-15 14:05:09.120 in the
                        // default time zone.
                        dayCalendar.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
                        dayCalendar.set(Calendar.MINUTE, nowCalendar.get(Calendar.MINUTE));
                        dayCalendar.set(Calendar.SECOND, nowCalendar.get(Calendar.SECOND));
                        dayCalendar.set(Calendar.MILLISECOND, nowCalendar.get(Calendar.MILLISECOND));
                        customTimeMills = dayCalendar.getTimeInMillis();
                        Logger2.info("TimeWaterSetDialogFragment", "save date success mills = " + customTimeMills);
                    } catch (Throwable throwable) {
                        Logger2.error("TimeWaterSetDialogFragment", "parse date error", throwable);
                    }
                }
                // This runs after dismissAllowingStateLoss, and passes whatever timeMode holds at
                // that moment.
                if (listener != null) {
                    listener.onTimeSelected(timeMode, customTimeMills);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // These fields are assigned after the click listeners are created; that is enough, because
        // the listeners read them only when tapped.
        systemSwitch = view.findViewById(R.id.ivSwitchSystem);
        customSwitch = view.findViewById(R.id.ivSwitchCustom);
        dateWheel = view.findViewById(R.id.dateWheelLayout);
        confirmView = view.findViewById(R.id.tv_confirm);
        TextView sysDateView = view.findViewById(R.id.tvSystemDate);
        // Uses the default locale; the system row shows today's date and is not refreshed while
        // the dialog stays open.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy / MM / dd"); // 定义日期格式
        sysDateView.setText(dateFormat.format(new Date())); // 格式化当前日期
        confirmView.setTextColor(getContext().getColor(R.color.common_theme_color));
        // getInt returns 0 when the key is absent. Any value other than 1 shows the custom icon as
        // checked, and confirm treats it like mode 1, sending the click time.
        timeMode = arguments.getInt("key_time_mode");
        // -1 marks "no stored custom time" and selects today on the wheel below.
        long customTimeMills = arguments.getLong("key_custom_time_mills", -1L);
        updateSwitchImages();
        systemSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The fast-click guard is keyed by the view id, so quick taps on the two switches
                // are judged separately.
                if (ClickUtils.isFastClickOnView(v.getId())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Tapping the option that is already selected changes nothing. Switching only
                // updates timeMode and the icons; the wheel is not enabled or disabled here.
                if (timeMode == 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                timeMode = 1;
                updateSwitchImages();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        customSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastClickOnView(v.getId())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (timeMode == 2) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                timeMode = 2;
                updateSwitchImages();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dateWheel.setResetWhenLinkage(false);
        dateWheel.getMonthWheelView().setTextAlign(2);
        dateWheel.getYearWheelView().setTextAlign(2);
        dateWheel.getDayWheelView().setTextAlign(2);
        DateEntity currentDate;
        // A stored timestamp is split back into year, month and day, adding 1 to turn Calendar's
        // 0-based month into the wheel's 1-based month.
        if (-1L == customTimeMills) {
            currentDate = DateEntity.today();
        } else {
            Date date = new Date(customTimeMills);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            currentDate = DateEntity.target(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }
        Logger2.debug("TimeWaterSetDialogFragment", "customMills = " + customTimeMills, null);
        // The wheel is limited to 1 Jan 1948 through 31 Dec 2035 and starts on currentDate.
        dateWheel.setRange(DateEntity.target(1948, 1, 1), DateEntity.target(2035, 12, 31), currentDate);
    }

    /**
     * Needs systemSwitch and customSwitch to be assigned already, so it may run only after
     * initView has looked them up. Any mode other than 1 checks the custom icon.
     */
    public final void updateSwitchImages() {
        if (timeMode == 1) {
            systemSwitch.setImageResource(R.drawable.common_ic_checked_dome);
            customSwitch.setImageResource(R.drawable.common_ic_un_checked);
        } else {
            systemSwitch.setImageResource(R.drawable.common_ic_un_checked);
            customSwitch.setImageResource(R.drawable.common_ic_checked_dome);
        }
    }

    @Override
    public final float getDimAmount() {
        // Dims the screen behind the dialog by 82%.
        return 0.82f;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listener is a plain field that this class does not save, so a restored instance is
        // removed instead of being shown without a receiver.
        if (savedInstanceState != null) {
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return false;
    }

    public interface TimeSelectListener {
        /**
         * customTimeMills is the picked day at the current clock time for mode 2; otherwise it is
         * the moment confirm was tapped.
         */
        void onTimeSelected(int timeMode, long customTimeMills);
    }
}
