/*
 * Opens PhotoEditDialogFragment over a plain FragmentActivity and feeds it a ThemeDownloadBean
 * through its view model's downloadLiveData; the bean carries the fit types and the items under
 * each. Host supplies a fixed current theme, and Events logs each listener callback as a string so
 * tests can check and count them. setUp swaps RxJava's io and main schedulers for trampoline so
 * the sheet's scheduled work runs inline, and tearDown restores them. Each test builds its own
 * sheet through open.
 */
package com.renvizo.preview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.widget.AdjustEffectParamView;
import com.renvizo.testsupport.Finger;
import com.renvizo.testsupport.TestPlayerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The photo edit sheet: it opens with a tab per fit type, switches tabs, and a parameter change reaches its host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class PhotoEditSheetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The sheet's host, recording what reaches it. */
    static final class Host extends TestPlayerHost {
        /**
         * Returns a new entity with key theme1 on every call. That is the same id as the
         * ThemeDownloadBean that open delivers.
         */
        @Override public ThemeEntity getCurrentTheme() {
            ThemeEntity theme = new ThemeEntity();
            theme.setKey("theme1");
            return theme;
        }
    }

    /**
     * Appends one tag per callback. Fit type selections carry the type's name, so a test can tell
     * which tab was reported.
     */
    static final class Events implements PhotoEditDialogFragment.PhotoEditEventListener {
        /**
         * Keeps order and duplicates, which lets a test assert that a callback fired exactly once.
         */
        final List<String> seen = new ArrayList<>();

        @Override public void onFitTypeSelectedEvent(FitTypeEntity type) { seen.add("type:" + type.getName()); }
        @Override public void onEffectTabClick() { seen.add("effect"); }
        @Override public void onLogoTabClick() { seen.add("logo"); }
        @Override public void onDismiss() { seen.add("dismiss"); }
        @Override public void onBorderTabClick() { seen.add("border"); }
        @Override public void onParamPanelOpen() { seen.add("param"); }
    }

    private final Host host = new Host();
    private final Events events = new Events();
    /**
     * Assigned by open; every test calls open before touching it.
     */
    private PhotoEditDialogFragment sheet;

    @Before
    public void setUp() {
        // Gives the utilcode Utils the test Application before any sheet is built.
        com.blankj.utilcode.util.Utils.init((Application) ApplicationProvider.getApplicationContext());
        // Routes Schedulers.io() and AndroidSchedulers.mainThread() to trampoline, so
        // subscriptions complete synchronously on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default scheduler handlers so the trampoline override does not leak into
        // other test classes in the same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * The id doubles as the key. Items point at a type by putting this id in their typeId.
     */
    private static FitTypeEntity type(String id, String name) {
        FitTypeEntity type = new FitTypeEntity();
        type.setId(id);
        type.setKey(id);
        type.setName(name);
        return type;
    }

    /**
     * The key doubles as the item's id. typeId decides which tab the item belongs to: t1 items go
     * to the first tab, t2 items to the second.
     */
    private static BorderEntity item(String typeId, String key, String name) {
        BorderEntity item = new BorderEntity();
        item.setId(key);
        item.setKey(key);
        item.setName(name);
        item.setTypeId(typeId);
        return item;
    }

    /** Opens the sheet over an activity and delivers a theme's fittings: a border and an effect type. */
    private void open(BorderEntity... items) {
        // The host and the listener are set before show, so both are in place when the fragment
        // creates its views.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sheet = new PhotoEditDialogFragment();
        sheet.fittingController = host;
        sheet.setOnEventListener(events);
        sheet.show(activity.getSupportFragmentManager(), "edit");
        // Idling after show lets the fragment transaction commit and the views be created before
        // any data arrives.
        ShadowLooper.idleMainLooper();
        // Two fit types are always delivered, t1 then t2, so the sheet gets two tabs whatever
        // items are passed. The varargs are copied into a mutable list.
        List<FitTypeEntity> types = new ArrayList<>();
        types.add(type("t1", "边框"));
        types.add(type("t2", "特效"));
        List<BorderEntity> list = new ArrayList<>();
        for (BorderEntity item : items) {
            list.add(item);
        }
        BordBean bord = new BordBean("device", list, 1);
        bord.mFitTypeEntityList = types;
        ThemeDownloadBean bean = new ThemeDownloadBean("theme1", 100, 34);
        bean.mBordBean = bord;
        // The value is set on the main thread, and the idle that follows lets the sheet's observer
        // handle it.
        sheet.themesViewModel.downloadLiveData.setValue(bean);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSheetOpensWithATabPerFitType() {
        open(item("t1", "b1", "B1"), item("t1", "b2", "B2"), item("t2", "e1", "E1"));

        assertEquals(2, sheet.tabLayout.getTabCount());
        assertEquals("边框", sheet.tabLayout.getTabAt(0).getText().toString());
        // Of the three items, two carry typeId t1, so the first page's adapter holds 2: items are
        // split by typeId.
        assertEquals(2, sheet.getEditFragment(0).adapter.getItemCount());
    }

    @Test
    public void switchingATabShowsItsPageAndTellsTheListener() {
        open(item("t1", "b1", "B1"), item("t2", "e1", "E1"));

        // Taps the tab's own view, so selection goes through the same touch path a user would
        // take.
        Finger.tap(sheet.tabLayout.getTabAt(1).view);
        ShadowLooper.idleMainLooper();

        assertEquals(1, sheet.viewPager.getCurrentItem());
        assertEquals("特效", sheet.currentFitType.getName());
        // contains is used because other callbacks may also have been logged while opening.
        assertTrue(events.seen.contains("type:特效"));
    }

    @Test
    public void fittingsArrivingAgainShowTheNewItemsAndATabSwitchIsToldOnce() {
        // The second delivery drops b2, so t1 falls from 2 items to 1. The last assertion shows
        // page 0 was rebuilt from the new bean.
        open(item("t1", "b1", "B1"), item("t1", "b2", "B2"), item("t2", "e1", "E1"));
        ThemeDownloadBean again = new ThemeDownloadBean("theme1", 100, 34);
        again.mBordBean = new BordBean("device", new ArrayList<>(List.of(item("t1", "b1", "B1"), item("t2", "e1", "E1"))), 1);
        again.mBordBean.mFitTypeEntityList = new ArrayList<>(List.of(type("t1", "边框"), type("t2", "特效")));
        sheet.themesViewModel.downloadLiveData.setValue(again);
        ShadowLooper.idleMainLooper();

        Finger.tap(sheet.tabLayout.getTabAt(1).view);
        ShadowLooper.idleMainLooper();
        // A count of exactly 1 shows that the second delivery did not make one tab tap report
        // twice.
        assertEquals(1, events.seen.stream().filter("type:特效"::equals).count());
        assertEquals(1, sheet.getEditFragment(0).adapter.getItemCount());
    }

    @Test
    public void aParameterChangedInTheSheetReachesTheHost() throws Exception {
        // JUnit deletes the temporary folder after the test. The item finds the JSON through its
        // install path plus the relative path param.json.
        File dir = tmp.newFolder("grain");
        Files.write(new File(dir, "param.json").toPath(), ("[{\"type\":\"variable\",\"name\":\"Grain\","
                + "\"bindingUniform\":3,\"valueList\":[0,2],\"nameList\":[0,100],\"default\":0.5}]").getBytes());
        BorderEntity grain = item("t2", "e1", "Grain");
        grain.setInstallPath(dir.getPath());
        grain.setParamRelativePath("param.json");
        open(item("t1", "b1", "B1"), grain);
        Finger.tap(sheet.tabLayout.getTabAt(1).view);
        ShadowLooper.idleMainLooper();

        // The edit icon of the selected item opens its parameter panel.
        PhotoEditDialogFragment.EditItemListFragment page = sheet.getEditFragment(1);
        // Calls the adapter's edit callback directly for the grain item at position 0 of the
        // second page, instead of tapping its icon.
        page.adapter.listener.onItemEdit(grain, 0);
        ShadowLooper.idleMainLooper();
        AdjustEffectParamView panel = sheet.adjustParamView;
        assertTrue(events.seen.contains("param"));
        // The JSON holds one entry, so the panel builds one holder.
        assertEquals(1, panel.paramHolders.size());

        // Read before the seek, so the later assertion counts exactly the one refresh this change
        // causes.
        int refreshes = host.refreshes;
        panel.paramHolders.get(0).camera.seekChangeListener.onSeekChanged(0.5f, 0, true);

        // The value is stored under uniform-3, a name taken from bindingUniform 3. The -1 default
        // makes a missing key fail the 1.5 check.
        assertEquals(1.5f, host.effect.getFloatParam(-1f, "uniform-3"), 0.001f);
        assertEquals(refreshes + 1, host.refreshes);
    }

    @Test
    public void deleteTakesTheCurrentTabsFittingOff() {
        open(item("t1", "b1", "B1"), item("t2", "e1", "E1"));
        Finger.tap(sheet.tabLayout.getTabAt(1).view);
        ShadowLooper.idleMainLooper();

        Finger.tap(sheet.deleteView);

        // Delete acts on the selected tab, t2 after the tap. containsKey separates a t2 update to
        // null from no update at all.
        assertTrue(host.updates.containsKey("t2"));
        assertNull(host.updates.get("t2"));
    }

    @Test
    public void tappingOutsideThePanelClosesTheSheet() {
        open(item("t1", "b1", "B1"));

        Finger.tap(sheet.backgroundMask);
        // The panel slides down for 300 ms before the sheet closes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // After one second of looper time, past the 300 ms slide, the dismiss callback must have
        // fired and the fragment must be removed.
        assertTrue(events.seen.contains("dismiss"));
        assertFalse(sheet.isAdded());
    }
}
