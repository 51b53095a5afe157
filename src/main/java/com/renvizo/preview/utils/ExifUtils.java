package com.renvizo.preview.utils;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.renvizo.common.album.entity.Photo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the shooting information (ISO, focal length, shutter) that edits show and store, from a
 * photo's EXIF. Every reader returns "" when the tag is missing.
 */
public final class ExifUtils {

    private ExifUtils() {
    }

    /**
     * The file to read a photo's EXIF from: its original file, else its own file, else the file
     * being edited; null when none exists.
     */
    public static String getPhotoPath(Photo photo, String currentEditPath) {
        if (photo != null) {
            if (exists(photo.mOriginPath)) {
                return photo.mOriginPath;
            }
            if (exists(photo.path)) {
                return photo.path;
            }
        }
        return exists(currentEditPath) ? currentEditPath : null;
    }

    /** Whether two paths name the same file. */
    public static boolean isSamePath(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return false;
        }
        if (first.equals(second)) {
            return true;
        }
        try {
            return new File(first).getCanonicalPath().equals(new File(second).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    public static String readIsoFromExif(ExifInterface exif) {
        String iso = exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        return TextUtils.isEmpty(iso) ? "" : iso;
    }

    /** The 35 mm equivalent focal length in whole millimetres, else the lens focal length. */
    public static String readFocalLengthFromExif(ExifInterface exif) {
        int equivalent = exif.getAttributeInt(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, 0);
        if (equivalent > 0) {
            return String.valueOf(equivalent);
        }
        double focal = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0d);
        return focal > 0 ? String.valueOf(Math.round(focal)) : "";
    }

    /** The exposure time as a shutter speed: "1/125" below a second, "2s" from a second up. */
    public static String readShutterFromExif(ExifInterface exif) {
        double seconds = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0d);
        if (seconds <= 0) {
            return "";
        }
        if (seconds < 1) {
            return "1/" + Math.round(1 / seconds);
        }
        return String.format(Locale.US, "%ds", Math.round(seconds));
    }

    private static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The filter effect of an installed look (a folder holding its config.json) at full
     * intensity, named {@code name} when given; null when the folder is not there.
     */
    public static com.renvizo.core.FilterEffect parseEffect(String installPath, String name) {
        if (!exists(installPath)) {
            return null;
        }
        com.renvizo.core.FilterEffect effect = new com.renvizo.core.FilterEffect();
        effect.setInstallPath(installPath);
        effect.setParam(1.0f, com.renvizo.core.FilterEffect.PARAM_INTENSITY);
        if (name != null) {
            effect.setParam("filter-name", name);
        }
        return effect;
    }

    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_OFFSET_TIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_LENS_MAKE, ExifInterface.TAG_LENS_MODEL,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_FLASH, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_SOFTWARE};

    /**
     * Copies the shooting information (time, camera, exposure, place) of one photo's EXIF onto
     * another photo file, so a saved edit keeps its capture data; false when either file can't be
     * read or written.
     */
    public static boolean copyExif(String fromPath, String toPath) {
        if (!exists(fromPath) || !exists(toPath)) {
            return false;
        }
        try {
            ExifInterface from = new ExifInterface(fromPath);
            ExifInterface to = new ExifInterface(toPath);
            for (String tag : COPIED_TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            to.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
