/*
 * Shows each settings sheet over a plain FragmentActivity with a mode already stored, checks which
 * radio button that value selects, then clicks another option and reads the stored int back. The
 * sharpen mode is kept in the store returned by SpUtils.getInstance(""), and the edge settings in
 * the global named store, so each test seeds the store its sheet reads. The edge sheet also has a
 * switch that writes its own boolean and enables or disables the mode buttons.
 */
package com.renvizo.preview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The camera settings sheets show the saved mode and save what the user picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewSheetsTest {

    @Test
    public void sharpenSheetShowsSavedModeAndSavesAChange() {
        SpUtils sp = SpUtils.getInstance("");
        // Seeded with commit before the sheet is shown, so it reads 0, which selects the off
        // button.
        sp.preferences.edit().putInt("key_post_sharpen_mode", 0).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharpenModeBottomDialog sheet = new SharpenModeBottomDialog();
        sheet.show(activity.getSupportFragmentManager(), "sharpen");
        ShadowLooper.idleMainLooper();

        RadioGroup group = sheet.requireView().findViewById(com.renvizo.preview.R.id.rg_sharpen_mode);
        assertEquals(com.renvizo.preview.R.id.rb_sharpen_off, group.getCheckedRadioButtonId());
        ((RadioButton) group.findViewById(com.renvizo.preview.R.id.rb_sharpen_guided)).performClick();
        // The guided button stores 2. The -1 default makes a missing write fail instead of
        // matching.
        assertEquals(2, sp.preferences.getInt("key_post_sharpen_mode", -1));
    }

    @Test
    public void edgeSheetSwitchesOffAndSavesTheMode() {
        SpUtils sp = SPGlobal.getNameSPUtils();
        // Stored mode 2 selects the hq button, and clicking fast stores 1.
        sp.preferences.edit().putInt("key_preview_edge_mode", 2).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreviewEdgeBottomDialog sheet = new PreviewEdgeBottomDialog();
        sheet.show(activity.getSupportFragmentManager(), "edge");
        ShadowLooper.idleMainLooper();

        assertEquals(com.renvizo.preview.R.id.rb_preview_edge_hq, sheet.modeGroup.getCheckedRadioButtonId());
        ((RadioButton) sheet.modeGroup.findViewById(com.renvizo.preview.R.id.rb_preview_edge_fast)).performClick();
        assertEquals(1, sp.preferences.getInt("key_preview_edge_mode", -1));

        ((CompoundButton) sheet.enableSwitch).setChecked(false);
        assertFalse(sp.preferences.getBoolean("key_preview_edge_enable", true));
        // Unchecking disables the mode buttons, checked through the first child; checking again
        // re-enables them.
        assertFalse(sheet.modeGroup.getChildAt(0).isEnabled());
        ((CompoundButton) sheet.enableSwitch).setChecked(true);
        assertTrue(sheet.modeGroup.getChildAt(0).isEnabled());
    }
}
