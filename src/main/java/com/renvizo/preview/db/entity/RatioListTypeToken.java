/*
 * Gson type token used by getRatioIntList() to read ratio labels as List<String>.
 */
package com.renvizo.preview.db.entity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class RatioListTypeToken extends TypeToken<List<String>> {
}
