/*
 * Serializable holder for switch entries; the list defaults to null when absent.
 */
package com.renvizo.main.bean

import java.io.Serializable

data class SwitchData(
    var switches: List<SwitchBean>? = null
) : Serializable
