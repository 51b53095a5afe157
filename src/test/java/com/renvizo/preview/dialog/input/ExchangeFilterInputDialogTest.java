/*
 * Builds the redeem-code sheet with newInstance and an OK callback that records each code it
 * receives, types text that mixes code characters with others, and taps the exchange button twice.
 * The expected text shows that letters, digits and hyphens are kept and everything else is
 * dropped, and a single recorded call shows that the second tap sends nothing more.
 */
package com.renvizo.preview.dialog.input;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.preview.R;
import com.renvizo.testsupport.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The redeem-code sheet of the all-filters page keeps only code characters and sends the code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class ExchangeFilterInputDialogTest {

    @Test
    public void keepsCodeCharactersAndSendsTheCodeOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> sent = new ArrayList<>();
        // bindOkClick takes a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        ExchangeFilterInputDialog dialog = ExchangeFilterInputDialog.Companion.newInstance("", "code")
                .bindOkClick((d, code) -> {
                    sent.add(code);
                    return kotlin.Unit.INSTANCE;
                });
        dialog.show(activity.getSupportFragmentManager(), "exchange");
        ShadowLooper.idleMainLooper();

        EditText edit = dialog.requireView().findViewById(R.id.editText);
        // "ab c_1-Z!" becomes "abc1-Z": the space, underscore and "!" are removed, and letter case
        // is kept.
        edit.setText("ab c_1-Z!");
        assertEquals("abc1-Z", edit.getText().toString());

        Finger.tap(dialog.requireView().findViewById(R.id.btnExchange));
        // A second tap right after the first must not add a second code.
        Finger.tap(dialog.requireView().findViewById(R.id.btnExchange));
        assertEquals(1, sent.size());
        assertEquals("abc1-Z", sent.get(0));
    }
}
