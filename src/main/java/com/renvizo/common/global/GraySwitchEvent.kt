/*
 * Event object carrying an action string that defaults to the fetch-updated action.
 */
package com.renvizo.common.global

class GraySwitchEvent {
    var action: String = ACTION_FETCH_UPDATED

    companion object {
        const val ACTION_FETCH_UPDATED = "FETCH_UPDATED"
    }
}
