/*
 * Serializable holder for a list of entrance items; the list defaults to null, so readers must
 * handle a missing list.
 */
package com.renvizo.main.bean

import java.io.Serializable

data class EntranceData(
    var list: List<EntranceItem>? = null
) : Serializable
