/*
 * Wraps an optional list of JSON events as a serializable report payload.
 */
package com.renvizo.network.bean

import org.json.JSONObject
import java.io.Serializable

data class ReportBody(val events: List<JSONObject>?) : Serializable
