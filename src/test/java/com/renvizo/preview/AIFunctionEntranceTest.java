package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.global.EntranceManager;
import com.renvizo.preview.fragment.AppAlumFragment;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The album's "+" cell opens the AI entrance list, which shows the entrances the stand-in
 * serves for the album; the dark-room entry (page type 2) opens the photo selection of the dark
 * room and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AIFunctionEntranceTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void thePlusCellListsTheServedEntrancesAndTheDarkRoomEntryPicksAPhoto() throws Exception {
        Context context = DataTestSupport.reset();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppAlumFragment album = new AppAlumFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        DataTestSupport.tapThroughGuide(host);
        Finger.tap(cell(album.binding.recyclerView, 0));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AIFunctionEntranceActivity.class.getName(), next.getComponent().getClassName());

        AIFunctionEntranceActivity entrances = Robolectric.buildActivity(AIFunctionEntranceActivity.class, next).setup().get();
        RecyclerView list = entrances.findViewById(R.id.rv_functions);
        // The screen waits 200 ms of its clock for the fetch before it shows local data: the clock stands still
        // until the stand-in has answered.
        long until = System.currentTimeMillis() + 10_000;
        while (EntranceManager.getEntranceList("albums").isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        DataTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getItemCount() == 2;
        });
        // The stand-in serves three entrances; two are for the album, the played one (page type 2) last.
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(cell(list, 1));
        Intent picker = shadowOf(entrances).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1002, picker.getIntExtra("extra_target_action", 0));
        assertEquals("42242678561177601", picker.getStringExtra("extra_entrance_id"));
        assertTrue(entrances.isFinishing());
    }
}
