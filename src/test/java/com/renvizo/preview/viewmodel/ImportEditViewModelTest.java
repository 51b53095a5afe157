/*
 * Tests ImportEditViewModel.startImport on files written into the cache directory, with data reset
 * by DataTestSupport. Each test builds a Photo list and a map from photo path to MediaEffectInfo,
 * starts the import and waits until photosLiveData is set. The checks then read the imported files
 * in StorageUtils.getPermanentDir(). For auto-save they also read the inserts recorded by
 * Robolectric's shadow content resolver.
 */
package com.renvizo.preview.viewmodel;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.ThemeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** An import takes each photo's edit into the app's folder, hands the result list to the screen and saves it to the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImportEditViewModelTest {

    @Test
    public void editedPhotoIsImportedListedAndSavedToTheGallery() throws Exception {
        Context context = DataTestSupport.reset();
        File original = new File(context.getCacheDir(), "pick.jpg");
        File edit = new File(context.getCacheDir(), "pick_edit.jpg");
        // The original and the edit hold different bytes, so the byte comparison below shows which
        // of the two was imported.
        Files.write(original.toPath(), new byte[]{1});
        Files.write(edit.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
        Photo photo = new Photo();
        photo.path = original.getPath();
        photo.type = "image/jpeg";
        MediaEffectInfo info = new MediaEffectInfo();
        // currentEditPath points at the edited file, and this is the file whose bytes end up in
        // the imported copy.
        info.currentEditPath = edit.getPath();
        HashMap<String, MediaEffectInfo> previewMap = new HashMap<>();
        // The map is keyed by the photo's path.
        previewMap.put(photo.path, info);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);

        ImportEditViewModel viewModel = new ImportEditViewModel();
        viewModel.startImport(photos, previewMap, null, false, null);
        await(() -> viewModel.photosLiveData.getValue() != null);

        List<Photo> imported = viewModel.photosLiveData.getValue();
        assertEquals(1, imported.size());
        File target = new File(imported.get(0).path);
        assertEquals(StorageUtils.getPermanentDir(), target.getParentFile());
        // The target name is a prefix followed by _pick_edit.jpg, the edit's file name after an
        // underscore.
        assertTrue(target.getName().endsWith("_pick_edit.jpg"));
        assertArrayEquals(Files.readAllBytes(edit.toPath()), Files.readAllBytes(target.toPath()));
        // Auto-save (on by default) copies the imported file into the system gallery.
        await(() -> !shadowOf(context.getContentResolver()).getInsertStatements().isEmpty());
        ContentValues values = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The gallery entry takes the imported file's name, not the name of the original pick.
        assertEquals(target.getName(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The import copies the file, so the original pick stays where it was.
        assertTrue(original.exists());
    }

    /** A picture whose filter can't be drawn (its file is no image) fails alone: the import still ends with the others. */
    @Test
    public void aFailedItemLeavesTheImportFinishingWithTheOthers() throws Exception {
        Context context = DataTestSupport.reset();
        File good = new File(context.getCacheDir(), "good.jpg");
        File broken = new File(context.getCacheDir(), "broken.jpg");
        Files.write(good.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
        // Both files hold the same bytes, so only the theme set on broken below makes it fail.
        Files.write(broken.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
        ArrayList<Photo> photos = new ArrayList<>();
        HashMap<String, MediaEffectInfo> previewMap = new HashMap<>();
        // broken comes first, so a failure on the first item must not stop the second.
        for (File file : new File[]{broken, good}) {
            Photo photo = new Photo();
            photo.path = file.getPath();
            photo.type = "image/jpeg";
            photos.add(photo);
            previewMap.put(photo.path, new MediaEffectInfo());
        }
        ThemeEntity theme = new ThemeEntity();
        theme.setInstallPath(context.getFilesDir().getPath());
        // broken's theme has its install path set to the app's files folder.
        previewMap.get(broken.getPath()).mThemeEntity = theme;

        ImportEditViewModel viewModel = new ImportEditViewModel();
        viewModel.startImport(photos, previewMap, null, false, null);
        await(() -> viewModel.photosLiveData.getValue() != null);

        List<Photo> imported = viewModel.photosLiveData.getValue();
        // Only good is listed, because the failed item is dropped instead of being returned.
        assertEquals(1, imported.size());
        File target = new File(imported.get(0).path);
        assertEquals(StorageUtils.getPermanentDir(), target.getParentFile());
        assertTrue(target.getName().endsWith("_good.jpg"));
        assertArrayEquals(Files.readAllBytes(good.toPath()), Files.readAllBytes(target.toPath()));
    }

    /** Two picks of one file name from different folders are each imported as their own file. */
    @Test
    public void picksOfOneNameFromDifferentFoldersKeepTheirOwnFiles() throws Exception {
        Context context = DataTestSupport.reset();
        // Both picks are named IMG_0001.jpg in two folders, and they differ in their last byte so
        // the copies can be told apart.
        File camera = new File(context.getCacheDir(), "DCIM/Camera/IMG_0001.jpg");
        File download = new File(context.getCacheDir(), "Download/IMG_0001.jpg");
        camera.getParentFile().mkdirs();
        download.getParentFile().mkdirs();
        Files.write(camera.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        Files.write(download.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 2});
        ArrayList<Photo> photos = new ArrayList<>();
        for (File file : new File[]{camera, download}) {
            Photo photo = new Photo();
            photo.path = file.getPath();
            photo.type = "image/jpeg";
            photos.add(photo);
        }

        ImportEditViewModel viewModel = new ImportEditViewModel();
        // With an empty effect map, each pick's own bytes are copied unchanged.
        viewModel.startImport(photos, new HashMap<>(), null, false, null);
        await(() -> viewModel.photosLiveData.getValue() != null);

        List<Photo> imported = viewModel.photosLiveData.getValue();
        assertEquals(2, imported.size());
        // The results keep the pick order, and each target holds its own source's bytes, so
        // neither copy overwrote the other.
        assertArrayEquals(Files.readAllBytes(camera.toPath()), Files.readAllBytes(new File(imported.get(0).path).toPath()));
        assertArrayEquals(Files.readAllBytes(download.toPath()), Files.readAllBytes(new File(imported.get(1).path).toPath()));
    }
}
