/*
 * Shows SubscribeDialog over a plain FragmentActivity with the test backend running, then reads
 * the rows it adds to vipRightsContainer and the ClickableSpan in each row's text. Exactly two
 * rows are expected, each with a link over only its leading words, and a tap on the close icon
 * must remove the dialog.
 */
package com.renvizo.preview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.R;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The subscribe dialog lists the VIP rights, each with its highlighted words as a link, and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class SubscribeDialogTest {
    /**
     * A static class rule wraps the whole class, so the backend is running before any dialog is
     * shown.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        // Gives the utilcode Utils the test Application before the dialog is built.
        com.blankj.utilcode.util.Utils.init((Application) ApplicationProvider.getApplicationContext());
    }

    @Test
    public void itListsTheVipRightsWithTheirLinksAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubscribeDialog dialog = new SubscribeDialog();
        dialog.show(activity.getSupportFragmentManager(), "subscribe");
        ShadowLooper.idleMainLooper();

        assertEquals(2, dialog.vipRightsContainer.getChildCount());
        TextView first = dialog.vipRightsContainer.getChildAt(0).findViewById(R.id.tvRights);
        assertEquals("Unlock All Vintage Cameras", first.getText().toString());
        Spanned text = (Spanned) first.getText();
        // getSpans over the whole text finds every ClickableSpan, and exactly one must exist. Its
        // start and end offsets pick out the words it covers: "Unlock All", the first 10
        // characters of the row.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Unlock All", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        TextView second = dialog.vipRightsContainer.getChildAt(1).findViewById(R.id.tvRights);
        Spanned text2 = (Spanned) second.getText();
        // Only the first span on the second row is read, and it must cover "Personalize".
        ClickableSpan link2 = text2.getSpans(0, text2.length(), ClickableSpan.class)[0];
        assertEquals("Personalize", text2.subSequence(text2.getSpanStart(link2), text2.getSpanEnd(link2)).toString());

        // Moves SystemClock two seconds on, so the close tap does not land at the same clock time
        // the dialog opened.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Finger.tap(dialog.requireView().findViewById(R.id.ivClose));
        assertFalse(dialog.isAdded());
    }
}
