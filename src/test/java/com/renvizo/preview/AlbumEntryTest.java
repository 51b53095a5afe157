/*
 * Starts from SplashActivity with media permissions granted and one capture row in the database.
 * It then follows each launched intent by building the next activity by hand: splash to
 * PreviewActivity, thumbnail to LargeImageActivity, album tab, and the grid's first cell to
 * AIFunctionEntranceActivity. Each step waits on the page's own list before tapping, since those
 * lists fill asynchronously.
 */
package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.action.SplashActivity;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.AppAlumFragment;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The camera screen's album entry: the thumbnail opens the big-image page of the app album
 * (route /preview/largeImage) from its place on screen; the page's album tab lists the shots and
 * its "+" cell opens the AI entrance list, reached here from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AlbumEntryTest {
    /**
     * A class rule, so one backend serves the single test.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void thumbnailOpensTheAlbumWhosePlusCellOpensTheAIEntrances() throws Exception {
        Context context = DataTestSupport.resetForCameraScreen(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The shot must exist on disk, because its path is what the database row stores.
        File shot = new File(context.getFilesDir(), "shot.jpg");
        shot.createNewFile();
        // The row is inserted before the splash starts, so the camera screen's media list has one
        // item to show.
        DataTestSupport.onDb(() -> {
            MediaEntity entity = new MediaEntity();
            entity.setPath(shot.getPath());
            entity.setCaptureTime(1000L);
            return ResourceDataBase.DatabaseHolder.instance.getFitDao().insert(entity);
        });

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash's started intent is built into PreviewActivity by hand, as Robolectric does
        // not follow launches.
        Intent next = shadowOf(splash).getNextStartedActivity();
        PreviewActivity camera = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        // The thumbnail only opens the album once the media list has loaded.
        DataTestSupport.await(() -> !camera.mMediaList.isEmpty());

        Finger.tap(camera.thumbnailFragment.requireView());
        Intent albumIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), albumIntent.getComponent().getClassName());

        LargeImageActivity album = Robolectric.buildActivity(LargeImageActivity.class, albumIntent).setup().get();
        DataTestSupport.tapThroughGuide(album);
        Finger.tap(album.controlFragment.binding.tvAlbumTab);
        // The album tab's fragment is found by its album_tag tag in the control fragment's child
        // manager once the tab has been tapped.
        AppAlumFragment albumTab = (AppAlumFragment) album.controlFragment.getChildFragmentManager().findFragmentByTag("album_tag");
        // Waiting for the single shot ensures the grid is laid out before its cell is tapped.
        DataTestSupport.await(() -> albumTab.mediaList.size() == 1);

        RecyclerView grid = albumTab.binding.recyclerView;
        // Position 0 is the plus cell, which opens the AI entrance list instead of a photo.
        Finger.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        Intent entrances = shadowOf(album).getNextStartedActivity();
        assertEquals(AIFunctionEntranceActivity.class.getName(), entrances.getComponent().getClassName());
    }
}
