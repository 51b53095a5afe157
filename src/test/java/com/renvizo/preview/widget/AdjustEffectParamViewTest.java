/*
 * Robolectric tests build an AdjustEffectParamView by hand and wire it to a Host that extends
 * TestPlayerHost. They then load a one-parameter JSON file from a temporary folder and call the
 * slider's seek callback directly. panel() sets the view's fields, then runs loadParams inside a
 * Single so that showParams or onLoadFailed has already run when it returns. The tests then read
 * the holder's label and the host's filter, stored entity, fitting config, refresh count and back
 * flag.
 */
package com.renvizo.preview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import com.renvizo.testsupport.TestPlayerHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The photo edit sheet's parameter panel: it starts from the host's stored values, and a slider
 * drag goes to the host's filter, its stored params and its fitting config, then asks it to render.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdjustEffectParamViewTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterward, so param.json can be
     * created again in every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A host holding one fitting (type "t1") whose uniform 3 is stored at 1.0 (0..2). */
    static final class Host extends TestPlayerHost {
        /**
         * getEffectParams hands out this same object, so the panel's effectParams and the test's
         * later reads see one instance, apart from the entity held by the config.
         */
        final EffectParamEntity stored = entity(1.0f);
        /**
         * Set only by the onBack listener that panel() installs; the unreadable-file test reads
         * it.
         */
        boolean backs;

        /**
         * The config is registered under "t1", the fitTypeId that panel() gives the view, and
         * holds its own entity built separately from stored; a drag must update both for the
         * assertions to pass.
         */
        Host() {
            FittingConfig config = new FittingConfig();
            config.setEffectParamEntity(entity(1.0f));
            configs.put("t1", config);
        }

        /**
         * Builds an entity with one bean that binds uniform 3 and holds the given value, matching
         * bindingUniform 3 in the JSON file.
         */
        static EffectParamEntity entity(float value) {
            DBEffectParamBean bean = new DBEffectParamBean();
            bean.setBindUniform(3);
            bean.setUniformValueMask(value);
            List<DBEffectParamBean> beans = new ArrayList<>();
            beans.add(bean);
            EffectParamEntity entity = new EffectParamEntity();
            entity.setDBEffectParamBeanList(beans);
            return entity;
        }

        /**
         * Ignores fitTypeId and always returns stored.
         */
        @Override public EffectParamEntity getEffectParams(String fitTypeId) { return stored; }
    }

    /**
     * The view's package-level fields are set directly instead of through any setup path, and
     * effectParams comes from the host, so it is host.stored.
     */
    private AdjustEffectParamView panel(Host host, String paramPath) {
        AdjustEffectParamView view = new AdjustEffectParamView(ApplicationProvider.getApplicationContext());
        view.paramPath = paramPath;
        view.fitTypeId = "t1";
        view.fitTypeKey = "grain";
        view.controller = host;
        view.effectParams = host.getEffectParams("t1");
        // Only onBack records anything; flag and confirm events are ignored.
        view.setOnEventListener(new AdjustEffectParamView.EventListener() {
            @Override public void onFlagChanged(boolean enabled) { }
            @Override public void onConfirm() { }
            @Override public void onBack() { host.backs = true; }
        });
        // Single.create with no scheduler runs loadParams on the calling thread at subscribe, so
        // showParams, or onLoadFailed on an error, has finished before the view is returned.
        Single.create(view::loadParams).subscribe(view::showParams, view::onLoadFailed);
        return view;
    }

    /**
     * Writes one variable parameter bound to uniform 3 whose values run 0..2 and are labelled
     * 0..100, with a default of 0.5. The stored value of 1.0 therefore sits at the midpoint, away
     * from the default.
     */
    private String paramFile() throws Exception {
        File file = tmp.newFile("param.json");
        Files.write(file.toPath(), ("[{\"type\":\"variable\",\"name\":\"Grain\",\"bindingUniform\":3,"
                + "\"valueList\":[0,2],\"nameList\":[0,100],\"default\":0.5}]").getBytes());
        return file.getPath();
    }

    @Test
    public void aDraggedParameterReachesTheHost() throws Exception {
        Host host = new Host();
        AdjustEffectParamView view = panel(host, paramFile());
        // One holder per entry in the file.
        assertEquals(1, view.paramHolders.size());
        // The stored 1.0 of 0..2 is 50 %, not the file's default 0.5 (25 %).
        assertEquals("50", view.paramHolders.get(0).valueLabel.getText().toString());

        // Dragging to 0.5 of -1..1 is 75 %: 1.5 of 0..2.
        AdjustEffectParamView.ParamHolder holder = view.paramHolders.get(0);
        // The count is taken after loading, so the later assertion checks that exactly one render
        // request follows the drag.
        int refreshes = host.refreshes;
        holder.camera.seekChangeListener.onSeekChanged(0.5f, 0, true);

        assertEquals("75", holder.valueLabel.getText().toString());
        // The filter is read under the key "uniform-3", the bound uniform's index.
        assertEquals(1.5f, host.effect.getFloatParam(-1f, "uniform-3"), 0.001f);
        assertEquals(1.5f, host.stored.getDBEffectParamBeanList().get(0).getUniformValueMask(), 0.001f);
        // This is the config's separate entity from the Host constructor, not stored.
        assertEquals(1.5f, host.configs.get("t1").getDbEffectParamBeans().get(0).getUniformValueMask(), 0.001f);
        assertEquals(refreshes + 1, host.refreshes);
    }

    @Test
    public void withoutTheHostsFilterOnlyTheLabelsMove() throws Exception {
        Host host = new Host();
        // With no filter on the host, the drag below still moves the label, but the stored value
        // stays at 1.0 and no render is requested.
        host.effect = null;
        AdjustEffectParamView view = panel(host, paramFile());
        AdjustEffectParamView.ParamHolder holder = view.paramHolders.get(0);
        holder.camera.seekChangeListener.onSeekChanged(0.5f, 0, true);

        assertEquals("75", holder.valueLabel.getText().toString());
        assertEquals(1.0f, host.stored.getDBEffectParamBeanList().get(0).getUniformValueMask(), 0.001f);
        assertEquals(0, host.refreshes);
    }

    @Test
    public void aParamFileThatCannotBeReadClosesThePanel() {
        Host host = new Host();
        // The path lies in the temporary root but is never created, so reading it fails and the
        // failure reaches the listener's onBack.
        AdjustEffectParamView view = panel(host, new File(tmp.getRoot(), "missing.json").getPath());
        assertTrue(host.backs);
        assertEquals(0, view.paramHolders.size());
    }
}
