/*
 * Gson TypeAdapter for org.json JSONObject fields: writing emits the object's JSON text raw, and
 * reading accepts a nested object or a string holding JSON. Nulls, other token types and parse
 * errors read as null.
 */
package com.renvizo.network.adapter

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.json.JSONObject

class JSONObjectAdapter : TypeAdapter<JSONObject>() {
    override fun write(out: JsonWriter?, value: JSONObject?) {
        if (out == null || value == null) {
            out?.nullValue()
            return
        }
        out.jsonValue(value.toString())
    }

    override fun read(reader: JsonReader?): JSONObject? {
        if (reader == null) return null

        return try {
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }

                JsonToken.STRING -> JSONObject(reader.nextString())
                // The subtree is parsed into a Gson tree and re-serialized to text for JSONObject.
                JsonToken.BEGIN_OBJECT -> JSONObject(JsonParser.parseReader(reader).toString())
                else -> {
                    // Skipping keeps the reader past the unsupported value.
                    reader.skipValue()
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
