/*
 * Mutable pair of an access type and a name, whose toString lists both fields.
 */
package com.renvizo.preview.widget

data class AccessInfo(
    var accessType: String,
    var name: String,
) {
    override fun toString(): String {
        return "AccessInfo(accessType=$accessType, name=$name)"
    }
}
