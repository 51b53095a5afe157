/*
 * Gson type token used by getShootList() to read shooting modes as List<String>.
 */
package com.renvizo.preview.db.entity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ShootListTypeToken extends TypeToken<List<String>> {
}
