/*
 * Dialog button handler that stores the checkbox as the enabled flag and the typed number as the
 * day count, then updates the preference summary.
 */
package com.renvizo.main;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renvizo.common.utils.SpUtils;

/** "OK" in the simulated-free-days dialog: the switch and the days are stored. */
public final class SimulateDaysConfirm implements DialogInterface.OnClickListener {
    public final LaboratoryActivity activity;
    public final EditText editText;
    public final CheckBox checkBox;
    public final SpUtils spUtils;

    public SimulateDaysConfirm(LaboratoryActivity activity, EditText editText, CheckBox checkBox, SpUtils spUtils) {
        this.activity = activity;
        this.editText = editText;
        this.checkBox = checkBox;
        this.spUtils = spUtils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int days;
        try {
            // Surrounding spaces are trimmed; empty or non-numeric text such as "abc" or "3.5"
            // falls back to 0.
            days = Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            days = 0;
        }
        spUtils.putBoolean("key_lab_simulate_free_days_enabled", checkBox.isChecked());
        // Negative input is stored as 0, e.g. "-4" becomes 0; the flag is stored even when the
        // days are 0.
        spUtils.putInt("key_lab_simulate_free_days", Math.max(0, days));
        LaboratoryActivity.updateSimulateFreeDaysSummary(activity.findPreference("item_simulate_free_days"));
    }
}
