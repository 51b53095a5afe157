/*
 * Exercises FilmBorderHelper on configs built by ColorwalkBorderTest.configOf. It covers which
 * keys and config JSON make a film border, how prepareFilmForCapture and applyGeneratedCaptions
 * fill the caption hooks, how caption input is trimmed while typed, and the inner sizes, ratios
 * and crop the helper resolves. captionHooks keeps the hook order, so in these assertions index 0
 * is the Chinese caption and index 1 the English one. The crop check relies on
 * restoreFilmRenderState rebuilding the hook params from the render state after they are cleared.
 */
package com.renvizo.preview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.util.Size;

import com.renvizo.preview.utils.FilmBorderHelper.CaptionInputLimitReason;
import com.renvizo.preview.utils.FilmBorderHelper.CaptionInputLimitResult;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.utils.border.FittingCustomParam;
import com.renvizo.preview.utils.border.FittingHookParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Film borders (the import editor's applyOutBorder prepares their captions; the path from the
 * sheet is ImportEditorTest's): what a film border is, how its
 * captions are prepared for the renderer and limited while typed, how its inner picture is laid
 * out at 16:9, and how its crop is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilmBorderTest {
    /**
     * A film template that names the Chinese and English fonts the prepared caption hooks are
     * expected to carry.
     */
    private static final String FILM_JSON = "{\"templateType\":\"film\",\"film\":{"
            + "\"androidChineseFontName\":\"fonts/film_cn.ttf\",\"androidEnglishFontName\":\"fonts/film_en.ttf\"}}";

    /**
     * Keeps only the hooks whose data type the helper treats as a film caption, in their original
     * order.
     */
    private static List<FittingHookParam> captionHooks(FittingConfig config) {
        List<FittingHookParam> captions = new ArrayList<>();
        for (FittingHookParam param : config.getHookParams().getParams()) {
            if (FilmBorderHelper.isFilmCaptionDataType(param.getDataType())) {
                captions.add(param);
            }
        }
        return captions;
    }

    @Test
    public void filmCaptionsArePreparedForTheRenderer() throws Exception {
        FittingConfig config = ColorwalkBorderTest.configOf("border_2001", FILM_JSON);
        assertTrue(FilmBorderHelper.isFilm(config));
        assertTrue(FilmBorderHelper.isFilm(ColorwalkBorderTest.configOf("border_film", null)));
        // A colour-walk key is never film, whatever its config says.
        assertFalse(FilmBorderHelper.isFilm(ColorwalkBorderTest.configOf("border_colorwalk", FILM_JSON)));

        FilmBorderHelper.prepareFilmForCapture(config);
        // Preparing twice still yields exactly two caption hooks, so a repeated prepare does not
        // add duplicates.
        FilmBorderHelper.prepareFilmForCapture(config);
        List<FittingHookParam> captions = captionHooks(config);
        assertEquals(2, captions.size());
        FittingHookParam chinese = captions.get(0);
        FittingHookParam english = captions.get(1);
        assertEquals("chinese_caption", chinese.getDataType());
        assertEquals(FilmBorderHelper.DEFAULT_CHINESE_CAPTION, chinese.getText());
        assertEquals("fonts/film_cn.ttf", chinese.getFontName());
        assertEquals(Boolean.TRUE, chinese.getShow());
        assertEquals(Integer.valueOf(1), chinese.getMaxLines());
        assertEquals(FilmBorderHelper.DEFAULT_ENGLISH_CAPTION, english.getText());
        assertEquals("fonts/film_en.ttf", english.getFontName());
        // After preparation every custom param is marked as not editable.
        for (FittingCustomParam param : config.getFittingCustomParams().getParams()) {
            assertEquals(Boolean.FALSE, param.getEditable());
        }

        // Edit mode (domestic): the Chinese caption is the editable one; a generated caption lands.
        FilmBorderHelper.applyGeneratedCaptions(config, "雨后的街道", "streets after the rain", true);
        captions = captionHooks(config);
        assertEquals("雨后的街道", captions.get(0).getText());
        assertEquals("streets after the rain", captions.get(1).getText());
        assertEquals("雨后的街道", FilmBorderHelper.getChineseCaptionText(config));
        // An emptied Chinese caption hides both captions.
        FilmBorderHelper.applyGeneratedCaptions(config, "", null, true);
        captions = captionHooks(config);
        assertEquals(Boolean.FALSE, captions.get(0).getShow());
        assertEquals(Boolean.FALSE, captions.get(1).getShow());
    }

    @Test
    public void captionInputIsLimitedWhileTyped() {
        // A line break in Chinese caption input is replaced by a space and reported as NORMALIZED.
        CaptionInputLimitResult joined = FilmBorderHelper.limitFilmCaptionEditInputWithReason("chinese_caption", "a\nb", false);
        assertEquals("a b", joined.getText());
        assertEquals(CaptionInputLimitReason.NORMALIZED, joined.getReason());
        // 40 half units: 20 CJK characters, or 39 ASCII and no room for a CJK one.
        StringBuilder cjk = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            cjk.append('好');
        }
        // Worked through: 21 CJK characters count as 42 half units, over the 40 limit, so the text
        // is cut to 20 characters and reported as TOO_LONG.
        CaptionInputLimitResult cut = FilmBorderHelper.limitFilmCaptionEditInputWithReason("chinese_caption", cjk.toString(), false);
        assertEquals(20, cut.getText().length());
        assertEquals(CaptionInputLimitReason.TOO_LONG, cut.getReason());
        String ascii39 = "abcdefghijklmnopqrstuvwxyzabcdefghijklm";
        // Worked through: 39 ASCII characters use 39 units and the CJK character would need 2
        // more, 41 in all, so it is dropped and the ASCII text comes back unchanged.
        assertEquals(ascii39, FilmBorderHelper.limitFilmCaptionEditInput("english_caption", ascii39 + "好", false));
        // Oversea English: one line break kept, non-ASCII dropped, a tab becomes a space.
        CaptionInputLimitResult oversea = FilmBorderHelper.limitFilmCaptionEditInputWithReason("english_caption", "ca\tfé\nok\nmore", true);
        // Worked through: the tab becomes a space, é is dropped, the first line break stays, and
        // the second break goes along with "more" after it, leaving "ca f\nok".
        assertEquals("ca f\nok", oversea.getText());
        assertEquals(CaptionInputLimitReason.UNSUPPORTED, oversea.getReason());
    }

    @Test
    public void filmPictureIsLaidOutAtSixteenByNine() throws Exception {
        FittingConfig film = ColorwalkBorderTest.configOf("border_2001", FILM_JSON);
        FittingConfig plain = ColorwalkBorderTest.configOf("border_2002", null);
        // A square 1000 by 1000 area gives a full-width 16:9 picture: 1000 × 9 / 16 = 562.5,
        // rounded to 563.
        assertEquals(new Size(1000, 563), FilmBorderHelper.resolveInnerStickerCanvasSize(film, 1000, 1000));
        // A wide 1000 by 500 area is limited by its height: 500 × 16 / 9 ≈ 888.9, rounded to 889.
        assertEquals(new Size(889, 500), FilmBorderHelper.resolveInnerStickerCanvasSize(film, 1000, 500));
        // A config that is not film leaves the canvas size unchanged.
        assertEquals(new Size(1000, 1000), FilmBorderHelper.resolveInnerStickerCanvasSize(plain, 1000, 1000));
        assertEquals(169, FilmBorderHelper.resolveFixedOutputRatio(film));
        assertEquals(34, FilmBorderHelper.resolveFixedOutputRatio(ColorwalkBorderTest.configOf("colorwalk", null)));
        // The film border's upload region uses 2.35:1, while a plain border falls back to 3:2.
        assertEquals("2.35:1", FilmBorderHelper.getUploadRegionRatio(film));
        assertEquals("3:2", FilmBorderHelper.getUploadRegionRatio(plain));

        // The crop is kept in the render state and comes back after the hooks are replaced.
        FilmBorderHelper.applyFilmCropHook(film, new RectF(0f, 0.25f, 1f, 0.75f), new RectF(0f, 0f, 1f, 1f));
        // Clearing the hooks leaves only the render state, from which restoreFilmRenderState
        // rebuilds the top and bottom crop edges.
        film.setHookParams(null);
        assertTrue(FilmBorderHelper.restoreFilmRenderState(film));
        assertEquals(0.25f, film.getHookParams().getColorwalkCropTop(), 1e-5f);
        assertEquals(0.75f, film.getHookParams().getColorwalkCropBottom(), 1e-5f);
        // The full-width crop here leaves the upload scale at 1.
        assertEquals(1f, film.getColorwalkRenderState().uploadScale, 1e-5f);
    }
}
