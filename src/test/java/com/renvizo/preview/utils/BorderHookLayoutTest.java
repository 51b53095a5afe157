/*
 * Checks that a bound border layout shows the values the colour-walk and film helpers write into a
 * config's hook params, matched to layout elements by data type. Each test builds a config with
 * ColorwalkBorderTest.configOf and lets a helper fill its hooks. bind then writes the fixed LAYOUT
 * JSON into a fresh temporary folder, points the config's install path at that folder and binds a
 * LayoutOutBorder into a FrameLayout. The assertions compare the bound views with the hook values
 * read back through hook.
 */
package com.renvizo.preview.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.utils.border.FittingHookParam;
import com.renvizo.preview.utils.border.LayoutOutBorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The border layout reads the per-element hooks that the colour-walk and film helpers write
 * (card colour and text colour from the photo, film captions), by each element's data type; the
 * border is bound here directly (the app's path, from the import editor's sheet, is ImportEditorTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BorderHookLayoutTest {
    private static final String COLORWALK_JSON = "{\"borderType\":\"colorwalk\",\"colorwalk\":{"
            + "\"bottomRegionRatio\":\"3:2\",\"textureMap\":{\"1\":\"texture/paper_1.png\"}}}";
    /**
     * A root layout with three children in order (card, sign and caption), each carrying the
     * data_type that the helpers' hooks target. The sign's template colour is white and the
     * caption's value is a placeholder, so the assertions can tell hook values apart from template
     * values.
     */
    private static final String LAYOUT = "{\"type\":\"layout\",\"id\":\"root\",\"items\":["
            + "{\"type\":\"layout\",\"id\":\"card\",\"data_type\":\"color_card\"},"
            + "{\"type\":\"text\",\"id\":\"sign\",\"data_type\":\"sign\",\"value\":\"walk\",\"text_color\":\"#FFFFFF\"},"
            + "{\"type\":\"text\",\"id\":\"caption\",\"data_type\":\"chinese_caption\",\"value\":\"placeholder\"}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Binds the layout file of the border's install folder; returns the card, sign and caption views. */
    private View[] bind(FittingConfig config) throws Exception {
        // A new folder and container on every call, so binding twice in one test rebuilds the
        // views from the config's current hooks.
        File dir = tmp.newFolder();
        Files.write(new File(dir, "layout.json").toPath(), LAYOUT.getBytes(StandardCharsets.UTF_8));
        config.setInstallPath(dir.getPath());
        LayoutOutBorder border = new LayoutOutBorder();
        border.setFittingConfig(config);
        FrameLayout container = new FrameLayout(ApplicationProvider.getApplicationContext());
        border.setView(container);
        border.bindView("layout.json", 0);
        ViewGroup root = (ViewGroup) container.getChildAt(0);
        // The three children come back in LAYOUT's order: card, sign, caption.
        return new View[]{root.getChildAt(0), root.getChildAt(1), root.getChildAt(2)};
    }

    /**
     * Returns the background or text colour of the first hook whose data type matches, or null
     * when no hook has that type.
     */
    private static String hook(FittingConfig config, String dataType, boolean background) {
        for (FittingHookParam param : config.getHookParams().getParams()) {
            if (dataType.equals(param.getDataType())) {
                return background ? param.getBackgroundColor() : param.getTextColor();
            }
        }
        return null;
    }

    @Test
    public void colourWalkCardAndTextTakeThePhotosColours() throws Exception {
        FittingConfig config = ColorwalkBorderTest.configOf("border_1001", COLORWALK_JSON);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2B4A7A);
        // Fills the config's hooks from the solid-colour photo before binding, so the layout has
        // chosen colours to pick up.
        ColorwalkHelper.applyToColorwalkConfig(photo, config);

        View[] views = bind(config);
        assertEquals(Color.parseColor(hook(config, "color_card", true)),
                ((ColorDrawable) views[0].getBackground()).getColor());
        // The template's white text gives way to the colour picked for the card.
        assertEquals(Color.parseColor(hook(config, "sign", false)), ((TextView) views[1]).getCurrentTextColor());
    }

    @Test
    public void filmCaptionsAreDrawnAndAnEmptiedCaptionHidesThem() throws Exception {
        FittingConfig config = ColorwalkBorderTest.configOf("border_film", null);
        FilmBorderHelper.applyGeneratedCaptions(config, "海边的午后", null, true);

        TextView caption = (TextView) bind(config)[2];
        assertEquals("海边的午后", caption.getText().toString());
        assertEquals(1, caption.getMaxLines());
        // Masking with HORIZONTAL_GRAVITY_MASK drops any vertical gravity bits, so only the
        // horizontal centring is compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, caption.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, caption.getVisibility());

        // An empty caption applied to the same config makes the caption view come back GONE from a
        // fresh bind.
        FilmBorderHelper.applyGeneratedCaptions(config, "", null, true);
        assertEquals(View.GONE, bind(config)[2].getVisibility());
    }
}
