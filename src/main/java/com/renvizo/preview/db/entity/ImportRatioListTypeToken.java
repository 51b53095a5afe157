/*
 * Gson type token for reading a JSON string array as List<String>.
 */
package com.renvizo.preview.db.entity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ImportRatioListTypeToken extends TypeToken<List<String>> {
}
