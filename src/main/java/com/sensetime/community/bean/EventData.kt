/*
 * Pairs a string code with an optional payload of any type, which is null by default.
 */
package com.sensetime.community.bean

data class EventData(var code:String, var data: Any ? =null) {
}
