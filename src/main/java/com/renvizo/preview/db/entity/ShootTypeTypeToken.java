/*
 * Gson type token used by getShootType() to read shooting modes as List<String>.
 */
package com.renvizo.preview.db.entity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ShootTypeTypeToken extends TypeToken<List<String>> {
}
