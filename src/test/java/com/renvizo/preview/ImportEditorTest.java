package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;
import com.renvizo.action.AppApplication;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.live.parse.LiveFiles;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.AiPlayerDialogFragment;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.fragment.AppAlumFragment;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.fragment.SimpleThemesResourceFragment;
import com.renvizo.preview.utils.ColorwalkHelper;
import com.renvizo.preview.utils.FilmBorderHelper;
import com.renvizo.preview.viewmodel.ThemesViewModel;
import com.renvizo.preview.widget.VideoTransitionParamView;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.preview.viewholder.MaterialPickViewHolder;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The import editor opens a picked photo, video or live photo with its edit sheet, takes a filter from the sheet,
 * runs an AI task, and saves to the album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class ImportEditorTest {
    @Rule
    public final Backend backend = new Backend();

    private Photo photo;
    private ActivityController<ImportEditActivityV2> controller;

    /** The editor goes away as the app would take it down, so its players, workers and sheet stop. */
    @After
    public void closeEditor() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the editor on a picked 400x300 photo. */
    private ImportEditActivityV2 open() throws Exception {
        return open(DataTestSupport.reset());
    }

    /** Opens the editor on a picked 400x300 photo in the app as the test reset it. */
    private ImportEditActivityV2 open(Context context) throws Exception {
        Utils.init((Application) context);
        File picked = new File(context.getExternalFilesDir(null), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo picture = new Photo();
        picture.path = picked.getPath();
        picture.type = "image";
        picture.width = 400;
        picture.height = 300;
        ImportEditActivityV2 editor = open(picture);
        DataTestSupport.await(() -> editor.glView.getPreviewRender().isReady());
        return editor;
    }

    /** Opens the editor as the picker does (the picked media under "mediaList") and waits for its preview and sheet. */
    private ImportEditActivityV2 open(Photo medium) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        photo = medium;
        ArrayList<Photo> media = new ArrayList<>();
        media.add(photo);
        return open(new Intent(context, ImportEditActivityV2.class).putParcelableArrayListExtra("mediaList", media));
    }

    /**
     * Starts the editor with the picker's intent and waits for its sheet; then the window gives the preview, laid out
     * on the shown screen, its surface.
     */
    private ImportEditActivityV2 open(Intent start) throws Exception {
        controller = Robolectric.buildActivity(ImportEditActivityV2.class, start).setup();
        ImportEditActivityV2 editor = controller.get();
        DataTestSupport.await(() -> editor.isBusy && editor.photoEditDialog != null && editor.photoEditDialog.isAdded());
        ShadowLooper.idleMainLooper();
        DataTestSupport.giveSurface(editor.glView);
        return editor;
    }

    /**
     * Puts one medium into the device's media store, picks it in the import picker (/edit/PICK) and opens the editor
     * with what the picker sends, waiting for its preview and sheet.
     */
    private ImportEditActivityV2 pickAndOpen(File medium, boolean video) throws Exception {
        Application app = (Application) DataTestSupport.reset();
        Utils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MaterialPickTest.Media.IMAGES.clear();
        MaterialPickTest.Media.VIDEOS.clear();
        (video ? MaterialPickTest.Media.VIDEOS : MaterialPickTest.Media.IMAGES).add(medium);
        Robolectric.setupContentProvider(MaterialPickTest.Media.class, MediaStore.AUTHORITY);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MaterialPickDialogFragment dialog = new MaterialPickDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "pickDialog");
        // The album's live-photo probe answers before the pick, as it does while the user looks at the grid.
        DataTestSupport.await(() -> dialog.pickFragment != null && dialog.pickFragment.adapter != null
                && dialog.pickFragment.adapter.photos != null && dialog.pickFragment.adapter.photos.size() == 1
                && (video || dialog.pickFragment.adapter.photos.get(0).isLivePhoto()));
        ShadowLooper.idleMainLooper();
        Finger.tap(((MaterialPickViewHolder) dialog.pickFragment.previewList.findViewHolderForAdapterPosition(0)).selectIndicator);
        DataTestSupport.resetClickThrottle();
        Finger.tap(dialog.pickFragment.confirmButton);

        return open(shadowOf(host).getNextStartedActivity());
    }

    /** Applies a filter ("film_test") to the shown medium, saves, and returns the album's entries. */
    private static List<MediaEntity> filterAndSave(ImportEditActivityV2 editor) throws Exception {
        MediaEffectInfo filtered = new MediaEffectInfo();
        filtered.mThemeEntity = ThemeEntity.createDefaultTheme();
        filtered.mThemeEntity.setKey("film_test");
        editor.applyMediaEffect(filtered, false);
        forgetLastClick();
        Finger.tap(editor.findViewById(R.id.ivSave));
        DataTestSupport.await(editor::isFinishing);
        return DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
    }

    @Test
    public void aPickedVideoIsFilteredAndSavedToTheAlbumAsAVideo() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File clip = LiveFiles.INSTANCE.write(context.getExternalFilesDir(null), "clip.mp4", LiveFiles.INSTANCE.mp4(300));
        ImportEditActivityV2 editor = pickAndOpen(clip, true);
        assertTrue(editor.getCurrentPhoto().isVideoType());

        List<MediaEntity> album = filterAndSave(editor);
        assertEquals(1, album.size());
        assertTrue(album.get(0).isVideo());
        assertEquals("film_test", album.get(0).getThemeKey());
        assertTrue(new File(album.get(0).getPath()).exists());
    }

    /** A motion-photo JPEG is opened as a live photo (its video and cover taken out of the file) and saved as one, its cover kept out of the cache. */
    @Test
    public void aPickedLivePhotoIsFilteredAndSavedToTheAlbumAsALivePhoto() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File motion = LiveFiles.INSTANCE.motionPhoto(new File(context.getExternalFilesDir(null), "live"), LiveFiles.INSTANCE.mp4(300), "motion.jpg");
        ImportEditActivityV2 editor = pickAndOpen(motion, false);
        assertTrue(editor.getCurrentPhoto().isLiveType());

        List<MediaEntity> album = filterAndSave(editor);
        assertEquals(1, album.size());
        assertTrue(album.get(0).isLive());
        assertEquals("film_test", album.get(0).getThemeKey());
        assertEquals(LiveFiles.INSTANCE.mp4(300).length, new File(album.get(0).getPath()).length());
        assertTrue(new File(album.get(0).getFirstFramePath()).exists());
        assertFalse(album.get(0).getFirstFramePath().startsWith(context.getCacheDir().getPath()));
    }

    /**
     * The sheet's transition panel: a transition picked for a live photo goes on its video, which the editor plays in
     * transition mode and saves as the media's result, a video; the panel's buttons, off since the pick, come back on.
     */
    @Test
    public void aTransitionPickedInTheSheetGoesOnTheLivePhotosVideoAndIsSaved() throws Exception {
        Context context = DataTestSupport.reset();
        Utils.init((Application) context);
        File dir = context.getExternalFilesDir(null);
        File video = LiveFiles.INSTANCE.write(dir, "live.mp4", LiveFiles.INSTANCE.mp4(300));
        Photo live = new Photo();
        live.path = video.getPath();
        live.type = "live";
        live.mThumbPath = LiveFiles.INSTANCE.write(dir, "live_cover.jpg", LiveFiles.INSTANCE.jpeg()).getPath();
        live.width = 400;
        live.height = 300;
        ImportEditActivityV2 editor = open(live);
        ImportPhotoEditDialogFragment sheet = (ImportPhotoEditDialogFragment) editor.photoEditDialog;
        FitTypeEntity transitions = new FitTypeEntity();
        transitions.setKey("Video_trans");
        sheet.onFitTypeClick(transitions);
        VideoTransitionParamView panel = sheet.videoTransitionParamView;
        DataTestSupport.await(() -> panel.adapter.items.size() == 2);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Finger.tap(panel.transitionList.findViewHolderForAdapterPosition(0).itemView);

        assertEquals("transition_fade", editor.currentEffectInfo.getVideoTransitionKey());
        assertEquals(video.getPath(), editor.currentEffectInfo.getEditSourcePath());
        assertEquals(video.getPath(), editor.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(panel.confirmButton.isEnabled());

        forgetLastClick();
        Finger.tap(editor.findViewById(R.id.ivSave));
        DataTestSupport.await(editor::isFinishing);
        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        assertEquals(1, album.size());
        assertTrue(album.get(0).isVideo());
        assertEquals(video.length(), new File(album.get(0).getPath()).length());
    }

    /** A picked video opens the sheet in its video mode: a transition tapped in the sheet's transition tab goes on the video. */
    @Test
    public void aTransitionPickedInTheSheetGoesOnAPickedVideo() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File clip = LiveFiles.INSTANCE.write(context.getExternalFilesDir(null), "clip.mp4", LiveFiles.INSTANCE.mp4(300));
        ImportEditActivityV2 editor = pickAndOpen(clip, true);
        ImportPhotoEditDialogFragment sheet = (ImportPhotoEditDialogFragment) editor.photoEditDialog;
        int tab = 0;
        while (!"Video_trans".equals(sheet.fitTypeTabs.get(tab).getKey())) {
            tab++;
        }
        Finger.tap(sheet.tabLayout.getTabAt(tab).view);
        VideoTransitionParamView panel = sheet.videoTransitionParamView;
        DataTestSupport.await(() -> panel.adapter.items.size() == 2);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Finger.tap(panel.transitionList.findViewHolderForAdapterPosition(0).itemView);

        assertEquals("transition_fade", editor.currentEffectInfo.getVideoTransitionKey());
        assertTrue(panel.confirmButton.isEnabled());
    }

    /** ClickUtils keeps the last click across tests (whose clocks start anew): an earlier one would swallow this one. */
    /**
     * A border picked in the sheet's border tab (the stand-in's "border_white", a layout border) is downloaded,
     * installed and laid out over the photo: its layout file's ISO text shows the photo's EXIF ISO.
     */
    @Test
    public void aLayoutBorderPickedInTheSheetIsLaidOverThePhotoWithItsExifText() throws Exception {
        ImportEditActivityV2 editor = open();
        ExifInterface exif = new ExifInterface(photo.path);
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "320");
        exif.saveAttributes();
        ViewGroup laid = pickBorder(editor, "border_white");
        assertEquals(editor.outerBorderContainer, laid.getParent());
        TextView iso = (TextView) ((ViewGroup) laid.getChildAt(0)).getChildAt(0);
        assertEquals("320", iso.getText().toString());
    }

    /**
     * A colour-walk border (the stand-in's "border_colorwalk") picked in the sheet is laid over the photo with its
     * card in the photo's colour, its paper texture, and the sign text the server wrote about the uploaded photo.
     */
    @Test
    public void aColourWalkBorderIsDrawnInThePhotosColourWithTheServersCopywriting() throws Exception {
        ImportEditActivityV2 editor = open();
        Bitmap blue = paintPhoto(0xFF2B4A7A);
        pickBorder(editor, "border_colorwalk");

        DataTestSupport.await(() -> backend.state().copywritings().size() == 1 && !"Colorwalk".equals(colourWalkSign(editor)));
        JsonObject request = backend.state().copywritings().get(0);
        assertEquals("colorwalk", request.get("kind").getAsString());
        assertTrue(backend.state().ossObjects().stream().anyMatch(o -> o.key.equals(request.get("image_url").getAsString())));
        assertTrue(copywritingLines("colorwalk", "en").contains(colourWalkSign(editor)));
        ViewGroup card = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.borderController.getInnerView()).getChildAt(0)).getChildAt(0);
        String expected = ColorwalkHelper.calculatePaletteForHeightOverWidth(blue, 2f / 3f).getBackgroundColor();
        assertEquals(Color.parseColor(expected), ((ColorDrawable) card.getBackground()).getColor());
        assertTrue(card.getChildAt(0).getBackground() instanceof BitmapDrawable);
    }

    /**
     * A photo saved with a colour-walk border and a filter picked in the sheet goes to the album rendered (the
     * render library's stand-in leaves the filter's colours as they are): the photo at the border's content frame
     * (0.05, 0.05, 0.9 x 0.75 of the canvas) on white, the card the editor drew, in the photo's colour, under it; the
     * entry keeps the pick as its origin, the filter's key and its stored edit, which a re-edit starts from.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoSavedWithAColourWalkBorderIsRenderedWithItIntoTheAlbum() throws Exception {
        ImportEditActivityV2 editor = open();
        Bitmap blue = paintPhoto(0xFF2B4A7A);
        pickBorder(editor, "border_colorwalk");
        DataTestSupport.await(() -> !"Colorwalk".equals(colourWalkSign(editor)));
        FitTypeEntity filterTab = new FitTypeEntity();
        filterTab.setKey("Theme");
        SwitchThemeEvent portra = new SwitchThemeEvent("film_portra", "theme", null, null);
        for (ThemeEntity theme : editor.photoEditDialog.themesViewModel.themeListLiveData.getValue()) {
            if ("film_portra".equals(theme.getKey())) {
                portra.themeEntity = theme;
            }
        }
        ((SimpleThemesResourceFragment) ((ImportPhotoEditDialogFragment) editor.photoEditDialog).createCustomFragment(filterTab))
                .themeContextProvider.switchTheme(portra);
        forgetLastClick();
        Finger.tap(editor.findViewById(R.id.ivSave));
        DataTestSupport.await(editor::isFinishing);

        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        assertEquals(1, album.size());
        assertEquals(photo.path, album.get(0).getOriginPath());
        assertEquals("film_portra", album.get(0).getThemeKey());
        EditEffectEntity edit = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getEditEffectDao().getById(album.get(0).getEditId()));
        assertEquals("film_portra", edit.getThemeKey());
        assertTrue(edit.getFittingConfigJson().contains("border_colorwalk"));
        assertSavedInColourWalkBorder(album.get(0).getPath(), blue);
    }

    /** The picked 400x300 photo becomes one colour; returns its picture. */
    private Bitmap paintPhoto(int colour) throws IOException {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(photo.path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The colours match but for the JPEG's rounding. */
    /** The saved picture is the blue photo in the colour-walk border: white margin, photo, colour card under it. */
    private static void assertSavedInColourWalkBorder(String path, Bitmap blue) {
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(path);
        assertEquals(444, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertNear(Color.WHITE, saved.getPixel(5, 5));
        assertNear(0xFF2B4A7A, saved.getPixel(222, 170));
        int card = Color.parseColor(ColorwalkHelper.calculatePaletteForHeightOverWidth(blue, 2f / 3f).getBackgroundColor());
        assertNear(card, saved.getPixel(22 + 392, 20 + 300 + 40));
    }

    private static void assertNear(int expected, int actual) {
        int off = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
                Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), off <= 10);
    }

    /** A film border picked in the sheet shows the caption the server wrote about the photo and its English translation. */
    @Test
    public void aFilmBorderShowsTheServersCaptionAndItsTranslation() throws Exception {
        ImportEditActivityV2 editor = open();
        pickBorder(editor, "border_film");

        DataTestSupport.await(() -> backend.state().copywritings().size() == 2
                && !FilmBorderHelper.DEFAULT_ENGLISH_CAPTION.equals(filmCaption(editor, 1)));
        int line = copywritingLines("film", "zh").indexOf(filmCaption(editor, 0));
        assertTrue(line >= 0);
        assertEquals(copywritingLines("film", "en").get(line), filmCaption(editor, 1));
    }

    /**
     * Once the preview draws at its surface's size, loads film_portra's fittings into the sheet, picks the border KEY
     * in its border tab and returns the view it is laid in.
     */
    private static ViewGroup pickBorder(ImportEditActivityV2 editor, String key) throws Exception {
        DataTestSupport.await(() -> editor.canvasSize.width > 0);
        // A fresh install has no border lists in memory nor times of their last fetch (an earlier test's would name
        // its stand-in's port, or keep this test from fetching them).
        CacheUtils.INSTANCE.clear("border_bean_cache");
        timestamp.TimestampManager.Holder.instance.storage.prefs.clear();
        PhotoEditDialogFragment sheet = editor.photoEditDialog;
        ThemesViewModel themes = sheet.themesViewModel;
        themes.loadThemeList();
        DataTestSupport.await(() -> themes.themeListLiveData.getValue() != null && !themes.themeListLiveData.getValue().isEmpty());
        ThemeEntity portra = null;
        for (ThemeEntity theme : themes.themeListLiveData.getValue()) {
            if ("film_portra".equals(theme.getKey())) {
                portra = theme;
            }
        }
        themes.loadThemeRes(portra, false, 0, false, false, 2);
        DataTestSupport.await(() -> borderTab(sheet) >= 0);
        int tab = borderTab(sheet);
        sheet.tabLayout.getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
        // What the tab's page lists; a tap on an item hands it to the sheet's handleFitClick.
        List<BorderEntity> items = sheet.itemsByType.get("pt-border");
        int position = 0;
        while (!key.equals(items.get(position).getKey())) {
            position++;
        }
        sheet.handleFitClick(items.get(position), position, sheet.fitTypeTabs.get(tab));

        DataTestSupport.await(() -> editor.borderController.getInnerView() != null);
        return (ViewGroup) editor.borderController.getInnerView();
    }

    /** The sign text of the laid colour-walk border (root, card, then texture, sign, date). */
    private static String colourWalkSign(ImportEditActivityV2 editor) {
        ViewGroup card = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.borderController.getInnerView()).getChildAt(0)).getChildAt(0);
        return ((TextView) card.getChildAt(1)).getText().toString();
    }

    /** The laid film border's caption: 0 Chinese, 1 English. */
    private static String filmCaption(ImportEditActivityV2 editor, int index) {
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.borderController.getInnerView()).getChildAt(0);
        return ((TextView) root.getChildAt(index)).getText().toString();
    }

    /** The stand-in's copywriting lines of a kind in a language, in order. */
    private static List<String> copywritingLines(String kind, String language) throws Exception {
        JsonObject data = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                new File("stubs/backend-data/copywriting.json").toPath()), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> lines = new ArrayList<>();
        for (JsonElement line : data.getAsJsonArray(kind)) {
            lines.add(line.getAsJsonObject().get(language).getAsString());
        }
        return lines;
    }

    /** The index of the sheet's border tab (the stand-in's fit type "pt-border"), -1 before it is there. */
    private static int borderTab(PhotoEditDialogFragment sheet) {
        for (int i = 0; i < sheet.fitTypeTabs.size(); i++) {
            if ("pt-border".equals(sheet.fitTypeTabs.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static void forgetLastClick() throws ReflectiveOperationException {
        java.lang.reflect.Field last = com.renvizo.common.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void pickedPhotoIsShownFilteredAndSavedToTheAlbum() throws Exception {
        ImportEditActivityV2 editor = open();
        assertEquals(400, editor.glView.getPreviewRender().getImageInfo().size.getWidth());

        MediaEffectInfo filtered = new MediaEffectInfo();
        filtered.mThemeEntity = ThemeEntity.createDefaultTheme();
        editor.applyMediaEffect(filtered, false);
        assertEquals(filtered, editor.effectInfoMap.get(photo.path));

        forgetLastClick();
        Finger.tap(editor.findViewById(R.id.ivSave));
        DataTestSupport.await(editor::isFinishing);
        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        assertEquals(1, album.size());
        assertTrue(new File(album.get(0).getPath()).exists());
    }

    /**
     * From the app's start: a picture saved with a colour-walk border, re-edited from the camera screen's album
     * thumbnail, the album's grid and the viewer's edit button, and saved, takes its entry's place rendered with its
     * border laid again, as a fresh save renders it: one album row, of the same pick, whose path goes back to the viewer.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = AppApplication.class)
    public void aBorderedPictureReEditedFromTheViewerIsSavedWithItsBorderInItsEntrysPlace() throws Exception {
        ImportEditActivityV2 editor = open(DataTestSupport.resetForCameraScreen(Manifest.permission.READ_MEDIA_IMAGES));
        Bitmap blue = paintPhoto(0xFF2B4A7A);
        pickBorder(editor, "border_colorwalk");
        DataTestSupport.await(() -> !"Colorwalk".equals(colourWalkSign(editor)));
        forgetLastClick();
        Finger.tap(editor.findViewById(R.id.ivSave));
        DataTestSupport.await(editor::isFinishing);
        controller.pause().stop().destroy();

        ActivityController<PreviewActivity> screen = DataTestSupport.openFromSplash();
        PreviewActivity camera = screen.get();
        DataTestSupport.await(() -> !camera.mMediaList.isEmpty());
        Finger.tap(camera.thumbnailFragment.requireView());
        LargeImageActivity albumPage = Robolectric.buildActivity(LargeImageActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        DataTestSupport.tapThroughGuide(albumPage);
        Finger.tap(albumPage.controlFragment.binding.tvAlbumTab);
        AppAlumFragment albumTab = (AppAlumFragment) albumPage.controlFragment.getChildFragmentManager().findFragmentByTag("album_tag");
        DataTestSupport.await(() -> albumTab.mediaList.size() == 1);
        Finger.tap(albumTab.binding.recyclerView.findViewHolderForAdapterPosition(1).itemView);
        PreviewFragmentActivity viewer = Robolectric.buildActivity(PreviewFragmentActivity.class, shadowOf(albumPage).getNextStartedActivity()).setup().get();
        DataTestSupport.await(() -> viewer.mediaList != null && viewer.mediaList.size() == 1);
        forgetLastClick();
        Finger.tap(viewer.findViewById(R.id.ivImportEdit));
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImportEditActivityV2.class.getName(), edit.getComponent().getClassName());
        // The editor opens on the entry, whose stored edit loads before the window gives the preview its surface.
        ImportEditActivityV2 reEdit = open(edit);
        DataTestSupport.await(() -> reEdit.borderController.getInnerView() != null);
        forgetLastClick();
        Finger.tap(reEdit.findViewById(R.id.ivSave));
        DataTestSupport.await(reEdit::isFinishing);

        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        assertEquals(1, album.size());
        assertEquals(photo.path, album.get(0).getOriginPath());
        assertEquals(album.get(0).getPath(), shadowOf(reEdit).getResultIntent().getStringExtra("new_image_path"));
        assertSavedInColourWalkBorder(album.get(0).getPath(), blue);
        DataTestSupport.closeScreen(screen);
    }

    /** The sheet's filter tab hands a picked theme to the editor; a VIP theme sends a non-VIP user to the VIP page on save. */
    @Test
    public void aThemePickedInTheSheetGoesOnTheMediaAndAVipThemeAsksForVip() throws Exception {
        ImportEditActivityV2 editor = open();
        ThemeEntity vipTheme = ThemeEntity.createDefaultTheme();
        vipTheme.setKey("vip_theme");
        vipTheme.setResLevel(1);
        pickThemeInSheet(editor, vipTheme);

        assertEquals(vipTheme, editor.effectInfoMap.get(photo.path).mThemeEntity);
        assertEquals(vipTheme, editor.currentTheme);
        forgetLastClick();
        Finger.tap(editor.findViewById(R.id.ivSave));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The reset button takes a theme picked in the sheet off the photo again, and dims as there is nothing left to reset. */
    @Test
    public void theResetButtonTakesAThemePickedInTheSheetOffThePhoto() throws Exception {
        ImportEditActivityV2 editor = open();
        ThemeEntity theme = ThemeEntity.createDefaultTheme();
        theme.setKey("film_test");
        pickThemeInSheet(editor, theme);
        View reset = editor.findViewById(R.id.layoutReset);
        assertEquals(1f, reset.getAlpha(), 0f);

        forgetLastClick();
        Finger.tap(reset);

        assertEquals(null, editor.effectInfoMap.get(photo.path));
        assertEquals(0.5f, reset.getAlpha(), 0f);
    }

    /** Picks the theme in the sheet's filter tab. */
    private static void pickThemeInSheet(ImportEditActivityV2 editor, ThemeEntity theme) {
        ImportPhotoEditDialogFragment sheet = (ImportPhotoEditDialogFragment) editor.photoEditDialog;
        FitTypeEntity filterTab = new FitTypeEntity();
        filterTab.setKey("Theme");
        SimpleThemesResourceFragment filters = (SimpleThemesResourceFragment) sheet.createCustomFragment(filterTab);
        SwitchThemeEvent event = new SwitchThemeEvent(theme.getKey(), "theme", null, null);
        event.themeEntity = theme;
        filters.themeContextProvider.switchTheme(event);
    }

    /**
     * The sheet's AI repair panel: the confirmed effect is uploaded and made by the server, the editor polls the
     * task to its end, downloads the result picture into files/ai/ and sets it on the photo as its AI repair.
     */
    @Test
    public void anAiEffectConfirmedInTheSheetIsPolledToItsEnd() throws Exception {
        ImportEditActivityV2 editor = open();
        DataTestSupport.login(backend, "13900008801");
        ImportPhotoEditDialogFragment sheet = (ImportPhotoEditDialogFragment) editor.photoEditDialog;
        sheet.onFitKeySelected("AI_change_pic");
        DataTestSupport.await(() -> {
            AiPlayerDialogFragment p = (AiPlayerDialogFragment) sheet.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
            return p != null && p.playerItems != null && !p.playerItems.isEmpty();
        });
        AiPlayerDialogFragment panel = (AiPlayerDialogFragment) sheet.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
        RecyclerView list = panel.getView().findViewById(R.id.rv_ai_player_list);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Finger.tap(list.findViewHolderForAdapterPosition(0).itemView);
        forgetLastClick();
        Finger.tap(panel.getView().findViewById(R.id.iv_confirm));
        assertEquals(View.VISIBLE, editor.aiGeneratingPanel.getVisibility());

        DataTestSupport.await(() -> editor.aiGeneratingPanel.getVisibility() == View.GONE);
        List<BackendState.Task> tasks = backend.state().tasks();
        assertEquals(1, tasks.size());
        assertEquals("ai_repair", tasks.get(0).taskType);
        assertEquals("success", tasks.get(0).status);
        assertTrue(tasks.get(0).polls >= 2);
        MediaEffectInfo info = editor.effectInfoMap.get(photo.path);
        assertTrue(info.hasAIEffect());
        String local = info.mAiRepairInfoMap.get(MediaEffectInfo.KEY_AI_LOCAL_PATH);
        assertEquals(new File(editor.getFilesDir(), "ai/" + tasks.get(0).taskID + ".jpg").getPath(), local);
        assertEquals(tasks.get(0).resultUrl, info.mAiRepairInfoMap.get(MediaEffectInfo.KEY_AI_RESULT_IMAGE_URL));
        assertTrue(new File(local).length() > 0);
        assertEquals(local, info.currentEditPath);
    }
}
