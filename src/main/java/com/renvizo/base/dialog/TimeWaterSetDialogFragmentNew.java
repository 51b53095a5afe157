/*
 * Builds a watermark time panel that lets the user choose between the system date (timeMode 1) and
 * a custom date picked on a year-month-day wheel (timeMode 2). initView reads the starting mode
 * and stored custom time from the fragment arguments, wires the buttons and sets the wheel range,
 * while updateSelectionViews keeps the highlight, icons and the visible row or wheel in line with
 * timeMode. On confirm, the chosen mode and wheel date are written to the ThemeEntity held by the
 * listener and saved to the database. When they changed, they are also pushed to the preview and
 * to FittingConfigManager, and a tracking event follows; cancel only refreshes the preview and
 * closes the sub-menu. Every action and mode switch goes through onTimeSetListener, which is
 * skipped when null and must otherwise be a TimeMarkSetListener.
 */
package com.renvizo.base.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cn.fly.commons.LogHelpers;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.renvizo.base.R;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.dialog.TimeMarkSetListener;
import com.renvizo.preview.utils.FittingConfigManager;

import listeners.NoopClickListener;
import util.AppLogger;
import watermark.WaterMarkPreview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Closes through the edit dialog's hideSubMenu rather than removing itself; it removes itself only
 * when state is restored or the arguments are missing.
 */
public class TimeWaterSetDialogFragmentNew extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Empty marker type; the dialog, theme, fitting and old values are all read through the
     * TimeMarkSetListener cast instead.
     */
    public interface Callback {
    }

    public View systemDateLayout;
    public View customDateLayout;
    public TextView systemDateText;
    public TextView customDateText;
    public View systemDateIcon;
    public View customDateIcon;
    /**
     * Row showing today's year, month and day; visible only in system mode, always the opposite of
     * dateWheel.
     */
    public View dateContainer;
    public DateWheelLayout dateWheel;

    /**
     * 1 selects the system date and 2 the custom wheel date; updateSelectionViews treats any value
     * other than 1 as custom, and initView overwrites this from the arguments.
     */
    public int timeMode = 1;

    public Callback onTimeSetListener;

    /**
     * Tab and fitting names set by whoever creates the fragment; read only by reportDateSetting
     * for the mode-switch event.
     */
    public String fitTypeName;
    public String fitName;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a restored instance is dropped instead of being shown again
        if (savedInstanceState != null) {
            getParentFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public final int getContentView() {
        return R.layout.common_layout_water_mark_set_new;
    }

    @Override
    public final void initView(View view, LayoutInflater layoutInflater) {
        view.setOnClickListener(new NoopClickListener(1));
        Bundle arguments = getArguments();
        // Without arguments the starting mode and custom time are unknown, so the fragment removes
        // itself and returns before any view or listener is set up.
        if (arguments == null) {
            AppLogger.error("TimeWaterSetDialogFragment", "arguments == null dismiss", null);
            getParentFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
            return;
        }
        // Confirm applies the selection to the theme held by the listener; with no listener set it
        // only computes the date and logs it.
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Stays at the current time if reading or parsing the wheel selection throws.
                long dateTimeMills = System.currentTimeMillis();
                // 获取自定义日期
                try {
                    // The wheel is read in both modes, so a confirm in system mode still stores
                    // the wheel selection as the custom time. The parts are not zero-padded, so a
                    // month of 3 and a day of 5 give a string like Y-3-5, which the yyyy-MM-dd
                    // pattern still parses to midnight in the default time zone.
                    int day = dateWheel.getSelectedDay();
                    int month = dateWheel.getSelectedMonth();
                    int year = dateWheel.getSelectedYear();
                    String customDateStr = year + "-" + month + "-" + day;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateTimeMills = dateFormat.parse(customDateStr).getTime();
                    AppLogger.info("TimeWaterSetDialogFragment", "save date success mills = " + dateTimeMills);
                } catch (Throwable e) {
                    AppLogger.error("TimeWaterSetDialogFragment", "parse date error", e);
                }

                if (onTimeSetListener != null) {
                    int mode = timeMode;
                    // The callback is assumed to be a TimeMarkSetListener. Any other Callback
                    // implementation throws ClassCastException here.
                    TimeMarkSetListener editCallback = (TimeMarkSetListener) onTimeSetListener;
                    PhotoEditDialogFragment editDialog = editCallback.dialog;
                    ThemeEntity theme = editCallback.theme;
                    // The theme fields are set before changeParam and saveTheme, so the saved row
                    // holds the new mode and time.
                    theme.setCustomTimeMarkMills(dateTimeMills);
                    theme.setTimeMarkMode(mode);
                    theme.changeParam();
                    ResourceDataBase.DatabaseHolder.instance.getThemeDao().saveTheme(theme);
                    if (editDialog.waterMarkPreview != null) {
                        // The preview time mark and the per-key date info are updated only when
                        // the mode or time differ from the listener's oldTimeMode and
                        // oldCustomTimeMills; the refresh below runs either way.
                        if (editCallback.oldTimeMode != mode || editCallback.oldCustomTimeMills != dateTimeMills) {
                            AppLogger.debug("PhotoEditDialog", "onWaterTimeChanged", null);
                            editDialog.waterMarkPreview.setTimeMark(mode, dateTimeMills);
                            String key = theme.getKey();
                            if (key != null) {
                                FittingConfigManager configManager = FittingConfigManager.getInstance();
                                // key is already known to be non-null here; this check also skips
                                // an empty key, so no date info is stored under it.
                                if (!TextUtils.isEmpty(key)) {
                                    HashMap<String, FittingConfigManager.DateInfo> dateInfoMap = configManager.dateInfoMap;
                                    FittingConfigManager.DateInfo dateInfo = dateInfoMap.get(key);
                                    // A key seen for the first time gets a new DateInfo, while an
                                    // existing one is updated in place; either way it is written
                                    // back to the in-memory map and persisted through
                                    // saveDateInfo.
                                    if (dateInfo == null) {
                                        dateInfo = new FittingConfigManager.DateInfo();
                                    }
                                    dateInfo.dateTimeMills = dateTimeMills;
                                    dateInfo.dateMode = mode;
                                    dateInfoMap.put(key, dateInfo);
                                    configManager.saveDateInfo(key, dateInfo);
                                    LogHelpers.appendAndLogDebug(new StringBuilder("updateDateInfo: typeId=").append(key)
                                                    .append(", dateTimeMills=").append(dateTimeMills).append(", dateMode="),
                                            mode, "FittingConfigDataManager", null);
                                }
                            }
                        }
                        editDialog.waterMarkPreview.refresh();
                    }
                    // Hiding the sub-menu and notifying the fitting controller is how this panel
                    // closes after confirm.
                    editDialog.hideSubMenu();
                    if (editDialog.fittingController != null) {
                        editDialog.fittingController.onSubMenuHidden();
                    }
                    String fittingName = editCallback.fitting.getName();
                    String settingValue;
                    // Any mode other than 1 is labelled as the custom date.
                    if (mode == 1) {
                        settingValue = "选择系统日期";
                    } else {
                        settingValue = "选择自定义日期";
                    }
                    try {
                        AppLogger.debug("PhotoEditDialog",
                                "reportEditParamChanged: name = 日期, settingValue = " + settingValue
                                        + ", fittingName = " + fittingName, null);
                        HashMap<String, String> logInfo = new HashMap<>(4);
                        // Uses the name of the edit dialog's currently selected tab; any exception
                        // here, such as a bad index, is caught below and only skips the event,
                        // since the theme is already saved.
                        logInfo.put("type", editDialog.fitTypeTabs.get(editDialog.selectedTab).getName());
                        logInfo.put("accessory", fittingName);
                        logInfo.put("setting", "日期");
                        logInfo.put("setting_value", settingValue);
                        AppLogger.trackEvent("accessoryEditPage_adjust_update", logInfo);
                    } catch (Exception e) {
                        AppLogger.reportError("reportEditParamChanged error:" + e.getMessage());
                    }
                }
            }
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Cancel writes nothing to the theme or database; it only refreshes the preview,
                // if present, and closes the sub-menu.
                if (onTimeSetListener != null) {
                    PhotoEditDialogFragment editDialog = ((TimeMarkSetListener) onTimeSetListener).dialog;
                    WaterMarkPreview preview = editDialog.waterMarkPreview;
                    if (preview != null) {
                        preview.refresh();
                    }
                    editDialog.hideSubMenu();
                    if (editDialog.fittingController != null) {
                        editDialog.fittingController.onSubMenuHidden();
                    }
                }
            }
        });

        systemDateText = view.findViewById(R.id.tvSystemDate);
        dateContainer = view.findViewById(R.id.ll_data);
        customDateText = view.findViewById(R.id.tvCustomStr);
        dateWheel = view.findViewById(R.id.dateWheelLayout);
        ImageView confirmBtn = view.findViewById(R.id.tv_confirm);
        customDateIcon = view.findViewById(R.id.iv_CustomStr);
        systemDateIcon = view.findViewById(R.id.iv_SystemDate);
        systemDateLayout = view.findViewById(R.id.ll_SystemDate);
        customDateLayout = view.findViewById(R.id.ll_CustomStr);

        TextView systemDateTextYear = view.findViewById(R.id.tvSystemDate_year);
        TextView systemDateTextMonth = view.findViewById(R.id.tvSystemDate_month);
        TextView systemDateTextDay = view.findViewById(R.id.tvSystemDate_day);

        // Calendar.MONTH is zero-based, hence the +1 when showing the month: January reads 0 and
        // is shown as 1月.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        systemDateTextYear.setText(year + "年");
        systemDateTextMonth.setText(month + 1 + "月");
        systemDateTextDay.setText(day + "日");

        // A missing mode defaults to 1 (system date), and -1 marks that no custom time was stored.
        timeMode = arguments.getInt("key_time_mode", 1);
        long customTimestamp = arguments.
                getLong("key_custom_time_mills", -1L);
        // Must follow the findViewById calls above, because it dereferences all six selection
        // views and dateWheel.
        updateSelectionViews();

        systemDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClickOn(v.getId())) {
                    return;
                }
                // Tapping the option that is already selected does nothing, so no duplicate event
                // or callback is sent.
                if (timeMode == 1) {
                    return;
                }
                timeMode = 1;
                dateWheel.setVisibility(View.GONE);
                dateContainer.setVisibility(View.VISIBLE);
                updateSelectionViews();
                reportDateSetting(TimeWaterSetDialogFragmentNew.this, "选择系统日期");
                if (onTimeSetListener != null) {
                    ((TimeMarkSetListener) onTimeSetListener).onTimeModeSelected(timeMode);
                }
            }
        });

        customDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClickOn(v.getId())) {
                    return;
                }
                if (timeMode == 2) {
                    return;
                }
                timeMode = 2;
                dateWheel.setVisibility(View.VISIBLE);
                dateContainer.setVisibility(View.GONE);
                updateSelectionViews();

                if (onTimeSetListener != null) {
                    ((TimeMarkSetListener) onTimeSetListener).onTimeModeSelected(timeMode);
                }
                reportDateSetting(TimeWaterSetDialogFragmentNew.this, "选择自定义日期");
            }
        });

        dateWheel.setResetWhenLinkage(false);
        dateWheel.getMonthWheelView().setTextAlign(2);
        dateWheel.getYearWheelView().setTextAlign(2);
        dateWheel.getDayWheelView().setTextAlign(2);

        DateEntity customDateEntity;
        // -1 is the sentinel from the argument default; any other value, including 0, is taken as
        // a real timestamp.
        if (-1 == customTimestamp) {
            customDateEntity = DateEntity.today();
        } else {
            Date lastDate = new Date(customTimestamp);
            Calendar lastCs = Calendar.getInstance();
            lastCs.setTime(lastDate);
            // Calendar.MONTH is zero-based while DateEntity.target takes months 1 to 12, as the
            // range below shows, so 1 is added; Calendar.DATE is the day of the month.
            customDateEntity = DateEntity.target(lastCs.get(Calendar.YEAR), lastCs.get(Calendar.MONTH) + 1, lastCs.get(Calendar.DATE));
        }
        AppLogger.debug("TimeWaterSetDialogFragment", "customMills = " + customTimestamp, null);
        // The wheel is limited to the years 1948 through 2035, and the initial selection is either
        // the stored date or the DateEntity.today() default.
        dateWheel.setRange(DateEntity.target(1948, 1, 1), DateEntity.target(2035, 12, 31), customDateEntity);
    }

    /**
     * Returns a panel height in pixels by summing dimension resources: mode 2 sums the top margin,
     * two further sizes, cancelBtnHeight and bottomMargin, and any other mode sums the top margin
     * and three further sizes.
     */
    public static int getPanelHeight(@NonNull Context context, int timeMode) {
        Resources resources = context.getResources();
        int contentTopMargin = resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_60dp);
        int cancelBtnHeight = resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_40dp);
        int bottomMargin = resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_30dp);
        if (timeMode == 2) {
            return contentTopMargin + resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_142dp)
                    + resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_20dp)
                    + cancelBtnHeight + bottomMargin;
        }
        return contentTopMargin + resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_10dp)
                + resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_60dp)
                + resources.getDimensionPixelSize(com.renvizo.common.R.dimen.common_100dp);
    }

    /**
     * Mode 1 highlights the system option and shows dateContainer; any other value highlights the
     * custom option and shows dateWheel. Passing 0 to setBackgroundResource removes the other
     * option's background. All views must already be bound.
     */
    public final void updateSelectionViews() {
        if (timeMode == 1) {
            systemDateLayout.setBackgroundResource(R.drawable.common_bg_time_text_select_button);
            customDateLayout.setBackgroundResource(0);
            systemDateText.setTextColor(Color.WHITE);
            customDateText.setTextColor(getResources().getColor(R.color.common_white_40));
            dateWheel.setVisibility(View.GONE);
            dateContainer.setVisibility(View.VISIBLE);
            customDateIcon.setVisibility(View.GONE);
            systemDateIcon.setVisibility(View.VISIBLE);
        } else {
            customDateLayout.setBackgroundResource(R.drawable.common_bg_time_text_select_button);
            systemDateLayout.setBackgroundResource(0);
            dateWheel.setVisibility(View.VISIBLE);
            dateContainer.setVisibility(View.GONE);
            customDateIcon.setVisibility(View.VISIBLE);
            systemDateIcon.setVisibility(View.GONE);
            customDateText.setTextColor(Color.WHITE);
            systemDateText.setTextColor(getResources().getColor(R.color.common_white_40));
        }
    }

    /**
     * Reports a mode switch with the tab and fitting names the edit dialog set on the fragment
     * (either may be null).
     */
    public static void reportDateSetting(TimeWaterSetDialogFragmentNew fragment, String settingValue) {
        // Exceptions while building or sending the event are caught and reported, so tracking does
        // not interrupt the mode switch.
        try {
            HashMap<String, String> logInfo = new HashMap<>(4);
            logInfo.put("type", fragment.fitTypeName);
            logInfo.put("accessory", fragment.fitName);
            logInfo.put("setting", "日期");
            logInfo.put("setting_value", settingValue);
            AppLogger.trackEvent("accessoryEditPage_adjust", logInfo);
        } catch (Exception e) {
            AppLogger.reportError("reportEditParamChanged error:" + e.getMessage());
        }
    }
}
