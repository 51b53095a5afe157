/*
 * Feeds a border's collage config JSON through FittingConfig into
 * CollageGeometry.fromFittingConfig and checks the parsed crop flag and ratios. It then checks
 * what needsCrop decides for an empty config.
 */
package com.renvizo.preview.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A collage template's config JSON sets the collage's crop and ratios; only an explicit false
 * turns cropping off, and a ratio that can't be read keeps the default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageGeometryTest {

    @Test
    public void theTemplateConfigSetsCropAndRatiosAndBadValuesKeepTheDefaults() {
        BorderEntity border = new BorderEntity();
        border.setConfigJson("{\"collage\":{\"cropEnabled\":false,\"inputRatio\":\"32:18\",\"outputRatio\":\"1:2:3\"}}");
        FittingConfig config = new FittingConfig();
        // The JSON reaches the geometry only through the border's depends config, set on a
        // FittingConfig.
        config.setDependsConfig(border.getDependsConfig());

        CollageGeometry geometry = CollageGeometry.fromFittingConfig(config);
        assertFalse(geometry.cropEnabled);
        assertTrue(geometry.includeOriginal);
        // "32:18" is reduced to 16:9, with both sides divided by 2.
        assertEquals(16, geometry.inputRatio.width);
        assertEquals(9, geometry.inputRatio.height);
        // "1:2:3" has three parts, so the output ratio stays the default.
        assertEquals(CollageGeometry.DEFAULT_OUTPUT_RATIO, geometry.outputRatio);
        assertFalse(geometry.templateRequired);
        // With cropping off, even a square photo needs no crop.
        assertFalse(geometry.needsCrop(1000, 1000));

        CollageGeometry defaults = CollageGeometry.fromFittingConfig(new FittingConfig());
        // With defaults, a 1920 by 1080 (16:9) photo needs a crop and a 4000 by 3000 (4:3) one
        // does not.
        assertTrue(defaults.needsCrop(1920, 1080));
        assertFalse(defaults.needsCrop(4000, 3000));
    }
}
