package com.renvizo.preview.utils;

/** The import editor's preview cache (made with the editor; nothing reads it yet). */
public final class PreviewCacheHelper {
}
