/*
 * Dialog button handler that removes both simulated-free-days keys from SpUtils and then updates
 * the preference summary.
 */
package com.renvizo.main;

import android.content.DialogInterface;

import com.renvizo.common.utils.SpUtils;

/** "Clear" in the simulated-free-days dialog: the simulation is switched off and forgotten. */
public final class SimulateDaysClear implements DialogInterface.OnClickListener {
    public final LaboratoryActivity activity;
    public final SpUtils spUtils;

    public SimulateDaysClear(LaboratoryActivity activity, SpUtils spUtils) {
        this.activity = activity;
        this.spUtils = spUtils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both keys are removed rather than set to false and 0, so later reads find them unset.
        spUtils.remove("key_lab_simulate_free_days_enabled");
        spUtils.remove("key_lab_simulate_free_days");
        // Runs after the removals, so the summary is built from the cleared values.
        LaboratoryActivity.updateSimulateFreeDaysSummary(activity.findPreference("item_simulate_free_days"));
    }
}
