package com.renvizo.preview.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The stored popup show records' list type, for Gson. */
public final class RecordListTypeToken extends TypeToken<List<PopConfigGuideHelper.PopupGuideRecord>> {
}
