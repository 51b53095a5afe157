/*
 * Reports an upload's tag, progress, state code and message, and its optional result fields are
 * set after construction.
 */
package com.sensetime.community.bean

class UploadResult(
  var tag: String,
  var progress: Int,
  var state: Int,
  var msg: String?,
) {
  companion object {
    const val STATE_PROGRESS = 0

    /**
     * 0 means in progress, 200 means success and 1 to 3 are failure kinds, so compare codes
     * exactly.
     */
    const val STATE_SUCCESS = 200

    const val STATE_FAILED_NET = 1

    const val STATE_FAILED_OTHER = 2

    const val STATE_FAILED_INVALID = 3
  }

  var publishResponse: RecommendItemBean? = null

  var activityName: String? = null

  var size: Int? = null

  var filterSource: String? = null

  var coverUrl: String? = null
}
