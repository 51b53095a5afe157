package com.renvizo.preview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.utils.border.FittingCustomParam;
import com.renvizo.preview.utils.border.FittingCustomParams;
import com.renvizo.preview.utils.border.FittingHookParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Colour-walk borders (the import editor's applyOutBorder prepares them from the photo; the
 * path from the sheet is ImportEditorTest's). A stored border's config JSON
 * decides what a colour-walk border is; a photo gives the card its colour and the text a colour
 * that reads on it; the chosen colours, texture and crop outlive a replacement of the hook params.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorwalkBorderTest {
    private static final String COLORWALK_JSON = "{\"borderType\":\"colorwalk\",\"colorwalk\":{"
            + "\"bottomRegionRatio\":\"3:2\",\"textureMap\":{\"1\":\"texture/paper_1.png\",\"2\":\"texture/paper_2.png\"},"
            + "\"chineseFont\":\"fonts/cn.ttf\",\"englishFont\":\"fonts/en.ttf\"}}";

    /** The config the app builds for a stored border (FittingConfigFactory, as the edit sheet does). */
    static FittingConfig configOf(String key, String configJson) throws Exception {
        BorderEntity border = new BorderEntity();
        border.setKey(key);
        border.setConfigJson(configJson);
        return FittingConfigFactory.create(null, border, "theme_1");
    }

    private static FittingHookParam hook(FittingConfig config, String dataType) {
        for (FittingHookParam param : config.getHookParams().getParams()) {
            if (dataType.equals(param.getDataType())) {
                return param;
            }
        }
        return null;
    }

    private static double luminance(String hex) {
        int color = Color.parseColor(hex);
        return 0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color);
    }

    @Test
    public void whatAColourWalkBorderIs() throws Exception {
        assertTrue(ColorwalkHelper.isColorwalk(configOf("border_1001", COLORWALK_JSON)));
        assertTrue(ColorwalkHelper.isColorwalk(configOf("colorwalk", null)));
        assertTrue(ColorwalkHelper.isColorwalk(configOf("border_1002", "{\"templateType\":\"colorwalk\"}")));
        // The film border's key wins over a colour-walk config.
        assertFalse(ColorwalkHelper.isColorwalk(configOf("border_film", COLORWALK_JSON)));
        assertFalse(ColorwalkHelper.isColorwalk(configOf("border_1003", "{\"borderType\":\"film\"}")));
        assertFalse(ColorwalkHelper.isColorwalk(configOf("border_1004", null)));

        BorderEntity entity = new BorderEntity();
        entity.setKey("border_1005");
        entity.setConfigJson(COLORWALK_JSON);
        assertTrue(ColorwalkHelper.isColorwalk(entity));
    }

    @Test
    public void photoColoursTheCardAndTheTextAndTheChoiceOutlivesTheHooks() throws Exception {
        FittingConfig config = configOf("border_1001", COLORWALK_JSON);
        FittingCustomParam sign = new FittingCustomParam();
        sign.setDataType("sign");
        sign.setText("今天去散步");
        FittingCustomParams custom = new FittingCustomParams();
        custom.setParams(new ArrayList<>(Arrays.asList(sign)));
        config.setFittingCustomParams(custom);

        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFEFE3C8);
        ColorwalkHelper.applyToColorwalkConfig(photo, config);

        String card = hook(config, "color_card").getBackgroundColor();
        String text = hook(config, "date").getTextColor();
        assertNotNull(card);
        assertNotNull(text);
        // A light photo gives a light card with darker text.
        assertTrue(card + " / " + text, luminance(card) > luminance(text) + 60);
        assertEquals(text, hook(config, "sign").getTextColor());
        // Chinese sign text takes the Chinese font; the (empty) filter name the English one.
        assertEquals("fonts/cn.ttf", hook(config, "sign").getFontSource());
        assertEquals("fonts/en.ttf", hook(config, "filter_name").getFontSource());
        String texture = hook(config, "color_card_texture").getBackgroundImage();
        assertTrue(texture, texture.equals("texture/paper_1.png") || texture.equals("texture/paper_2.png"));

        // Hook params replaced elsewhere: the render state brings back the same colours and texture.
        config.setHookParams(null);
        assertTrue(ColorwalkHelper.restoreColorwalkRenderState(config));
        assertEquals(card, hook(config, "color_card").getBackgroundColor());
        assertEquals(text, hook(config, "date").getTextColor());
        assertEquals(texture, hook(config, "color_card_texture").getBackgroundImage());

        // A new sign text keeps the colours and re-picks its font.
        assertTrue(ColorwalkHelper.applyAiCopywritingText(config, "  a walk in the park "));
        assertEquals("a walk in the park", ColorwalkHelper.getExistingAiCopywritingText(config));
        assertEquals("fonts/en.ttf", hook(config, "sign").getFontSource());
        assertEquals(card, hook(config, "color_card").getBackgroundColor());
    }

    @Test
    public void cropOfTheUploadRegionIsKeptAsScaleAndShift() throws Exception {
        FittingConfig config = configOf("border_1001", COLORWALK_JSON);
        ColorwalkHelper.applyColorwalkCropHook(config, new RectF(0.5f, 0f, 1f, 1f), new RectF(0f, 0f, 1f, 1f));
        FittingConfig.ColorwalkRenderState state = config.getColorwalkRenderState();
        assertEquals(2f, state.uploadScale, 1e-5f);
        assertEquals(0.25f, state.uploadTranslateX, 1e-5f);
        assertEquals(0f, state.uploadTranslateY, 1e-5f);
        assertEquals(0.5f, config.getHookParams().getColorwalkCropLeft(), 1e-5f);

        config.setHookParams(null);
        assertTrue(ColorwalkHelper.restoreColorwalkRenderState(config));
        assertEquals(0.5f, config.getHookParams().getColorwalkCropLeft(), 1e-5f);
        assertEquals(1f, config.getHookParams().getColorwalkCropBottom(), 1e-5f);

        // No crop: the edges are cleared and scale and shift go back to identity.
        ColorwalkHelper.applyColorwalkCropHook(config, null, null);
        assertNull(config.getHookParams().getColorwalkCropLeft());
        assertNull(state.uploadCropLeft);
        assertEquals(1f, state.uploadScale, 1e-5f);
        assertEquals(0f, state.uploadTranslateX, 1e-5f);
    }

    @Test
    public void aCopyKeepsTheChosenCropAndACropOnTheCopyStaysItsOwn() throws Exception {
        FittingConfig config = configOf("border_1001", COLORWALK_JSON);
        ColorwalkHelper.applyColorwalkCropHook(config, new RectF(0.5f, 0f, 1f, 1f), new RectF(0f, 0f, 1f, 1f));

        // Export and "apply to all" work on copies of the photo's border.
        FittingConfig copy = config.copy();
        assertTrue(ColorwalkHelper.restoreColorwalkRenderState(copy));
        assertEquals(0.5f, copy.getHookParams().getColorwalkCropLeft(), 1e-5f);

        ColorwalkHelper.applyColorwalkCropHook(copy, new RectF(0f, 0f, 0.5f, 1f), new RectF(0f, 0f, 1f, 1f));
        config.setHookParams(null);
        assertTrue(ColorwalkHelper.restoreColorwalkRenderState(config));
        assertEquals(0.5f, config.getHookParams().getColorwalkCropLeft(), 1e-5f);
    }
}
