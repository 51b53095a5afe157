package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.AiPlayerDialogFragment;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.fragment.SimpleThemesResourceFragment;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.testsupport.Backend;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J5: the import editor opens a picked photo with its edit sheet, takes a filter from the sheet, runs an AI task, and saves to the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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

    /** Opens the editor as the picker does (the picked media under "mediaList") and waits for its preview and sheet. */
    private ImportEditActivityV2 open() throws Exception {
        Context context = DataTestSupport.reset();
        Utils.init((Application) context);
        File picked = new File(context.getExternalFilesDir(null), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo = new Photo();
        photo.path = picked.getPath();
        photo.type = "image";
        photo.width = 400;
        photo.height = 300;
        ArrayList<Photo> media = new ArrayList<>();
        media.add(photo);
        controller = Robolectric.buildActivity(ImportEditActivityV2.class,
                new Intent(context, ImportEditActivityV2.class).putParcelableArrayListExtra("mediaList", media)).setup();
        ImportEditActivityV2 editor = controller.get();
        DataTestSupport.await(() -> editor.isBusy && editor.glView.getPreviewRender().isReady()
                && editor.photoEditDialog != null && editor.photoEditDialog.isAdded());
        return editor;
    }

    /** ClickUtils keeps the last click across tests (whose clocks start anew): an earlier one would swallow this one. */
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
        editor.findViewById(R.id.ivSave).performClick();
        DataTestSupport.await(editor::isFinishing);
        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        assertEquals(1, album.size());
        assertTrue(new File(album.get(0).getPath()).exists());
    }

    /** The sheet's filter tab hands a picked theme to the editor; a VIP theme sends a non-VIP user to the VIP page on save. */
    @Test
    public void aThemePickedInTheSheetGoesOnTheMediaAndAVipThemeAsksForVip() throws Exception {
        ImportEditActivityV2 editor = open();
        ImportPhotoEditDialogFragment sheet = (ImportPhotoEditDialogFragment) editor.photoEditDialog;
        FitTypeEntity filterTab = new FitTypeEntity();
        filterTab.setKey("Theme");
        SimpleThemesResourceFragment filters = (SimpleThemesResourceFragment) sheet.createCustomFragment(filterTab);
        ThemeEntity vipTheme = ThemeEntity.createDefaultTheme();
        vipTheme.setKey("vip_theme");
        vipTheme.setResLevel(1);
        SwitchThemeEvent event = new SwitchThemeEvent("vip_theme", "theme", null, null);
        event.themeEntity = vipTheme;
        filters.themeContextProvider.switchTheme(event);

        assertEquals(vipTheme, editor.effectInfoMap.get(photo.path).mThemeEntity);
        assertEquals(vipTheme, editor.currentTheme);
        forgetLastClick();
        editor.findViewById(R.id.ivSave).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), next.getComponent().getClassName());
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
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        forgetLastClick();
        panel.getView().findViewById(R.id.iv_confirm).performClick();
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
