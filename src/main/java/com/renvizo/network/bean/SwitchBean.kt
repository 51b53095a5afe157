/*
 * Carries one menu switch parsed by Gson, mapping menu_type and menu_name onto type and name;
 * status pairs with the on and off constants.
 */
package com.renvizo.network.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SwitchBean(
    @SerializedName("menu_type") var type: String = "",
    @SerializedName("menu_name") var name: String = "",
    var status: String = "",
) : Serializable {

    companion object {

        const val STATUS_ON = "on"
        const val STATUS_OFF = "off"

    }

}
