/*
 * Builds the key=value log line recorded when a live photo parse succeeds.
 */
package com.renvizo.common.live.parse

internal fun buildLiveParseSuccessLog(source: String): String {
    return "event=live_parse_success source=$source"
}
