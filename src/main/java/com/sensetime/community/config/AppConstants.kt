/*
 * Shared string keys for passing keyed values such as a title, index, type, URL, id, data and six
 * generic extra slots.
 */
package com.sensetime.community.config

object AppConstants {
    const val KEY_DESC = "desc"
    const val KEY_TITLE = "title"
    const val KEY_INDEX = "index"
    const val KEY_TYPE = "type"
    const val KEY_URL = "url"
    const val KEY_ID = "_id"
    const val KEY_DATA = "data"
    const val KEY_EXTRA = "extra"
    const val KEY_EXTRA_A = "extra_a"
    const val KEY_EXTRA_B = "extra_b"
    const val KEY_EXTRA_C = "extra_c"
    const val KEY_EXTRA_D = "extra_d"
    const val KEY_EXTRA_E = "extra_e"
    const val KEY_EXTRA_F = "extra_f"
}
