/*
 * Tests ThemesViewModel's theme list and theme download against a Backend rule, with data reset by
 * DataTestSupport before each test. Each test calls onCleared on the view model in a finally
 * block, so it runs even when an assertion fails. One test loads the list and downloads
 * film_portra, then checks the stored row, the install folder and the effect row. The other starts
 * its own Backend serving a one-item list and checks that the item is still listed.
 */
package com.renvizo.preview.viewmodel;

import static com.renvizo.preview.DataTestSupport.await;
import static com.renvizo.preview.DataTestSupport.onDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvizo.network.TokenRequest;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The theme list comes from the server; choosing a theme downloads its zip, unpacks it and records it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemesViewModelTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() throws Exception {
        DataTestSupport.reset();
        // A token left by an earlier test's server would get 401 here and end the session.
        TokenRequest.logout();
    }

    @Test
    public void themeListLoadsThenAThemeIsDownloadedUnpackedAndRecorded() throws Exception {
        ThemesViewModel viewModel = new ThemesViewModel();
        try {
            loadListThenDownload(viewModel);
        } finally {
            viewModel.onCleared();
        }
    }

    @Test
    public void aContainerThemeWithoutSubResourcesIsStillStored() throws Exception {
        // The server lists a compose theme whose sub-resource list is null.
        Backend backend = Backend.startWith("resources.json",
                "[{\"id\": \"90\", \"key\": \"film_box\", \"name\": \"Box\", \"resourceType\": 2, \"subResourceList\": null}]");
        ThemesViewModel viewModel = new ThemesViewModel();
        try {
            viewModel.loadThemeList();
            await(() -> viewModel.themeListLiveData.getValue() != null && !viewModel.themeListLiveData.getValue().isEmpty());
            // The container theme is listed even though its subResourceList is null.
            assertEquals("film_box", viewModel.themeListLiveData.getValue().get(0).getKey());
        } finally {
            viewModel.onCleared();
            backend.stop();
        }
    }

    private static void loadListThenDownload(ThemesViewModel viewModel) throws Exception {
        viewModel.loadThemeList();
        await(() -> viewModel.themeListLiveData.getValue() != null && !viewModel.themeListLiveData.getValue().isEmpty());
        List<ThemeEntity> themes = viewModel.themeListLiveData.getValue();
        ThemeEntity portra = null;
        for (ThemeEntity theme : themes) {
            if ("film_portra".equals(theme.getKey())) {
                portra = theme;
            }
        }
        assertNotNull(portra);
        // The status is 0 before the download, and a finished download records 2.
        assertEquals(0, portra.getDownloadStatus());

        viewModel.loadThemeRes(portra, false, 0, false, false, 1);
        await(() -> {
            ThemeDownloadBean bean = viewModel.downloadLiveData.getValue();
            // The wait continues while the status is 1 and ends on 2 or 0, so a 0 fails the
            // assertion below instead of timing out.
            return bean != null && bean.mDownloadStatus != 1 && (bean.mDownloadStatus == 2 || bean.mDownloadStatus == 0);
        });
        assertEquals(2, viewModel.downloadLiveData.getValue().mDownloadStatus);

        ThemeEntity stored = onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().getThemeByKey("film_portra"));
        assertEquals(2, stored.getDownloadStatus());
        // The local MD5 recorded after the download equals the MD5 the list provided.
        assertEquals(stored.getMd5(), stored.getLocalMd5());
        File installed = new File(stored.getInstallPath());
        assertTrue(installed.isDirectory());
        // The install path must be a folder with at least one entry, which is where the zip was
        // unpacked.
        assertTrue(installed.list().length > 0);
        // An effect row under the theme key is written as well.
        assertNotNull(onDb(() -> ResourceDataBase.DatabaseHolder.instance.getEffectDao().getByThemeKey("film_portra")));
    }
}
