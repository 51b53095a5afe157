package com.renvizo.preview.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * List TypeToken
 */
class GuideRecordListToken extends TypeToken<List<PreviewGuideHelper.GuideRecord>> {
}
