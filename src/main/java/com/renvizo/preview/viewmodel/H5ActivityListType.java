package com.renvizo.preview.viewmodel;

import com.google.gson.reflect.TypeToken;
import com.renvizo.network.bean.H5ActivityBean;

import java.util.List;

/**
 * The Gson type of the H5 activity list in the "Android_H5Config" configuration.
 */
public final class H5ActivityListType extends TypeToken<List<H5ActivityBean>> {
}
