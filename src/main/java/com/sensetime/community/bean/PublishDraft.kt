/*
 * Draft with a fixed tag and selected images plus editable, nullable title, description and
 * activity fields.
 */
package com.sensetime.community.bean

class PublishDraft(
    private val tag: String, private val selectedImages: List<BaseImageInfo>, var title: String? = null,
    var description: String? = null,
    var activityID: String? = null,
    var activityName: String? = null
) {

    /**
     * Exposes the private, read-only constructor values.
     */
    fun getTag(): String {
        return tag
    }

    fun getSelectedImages(): List<BaseImageInfo> {
        return selectedImages
    }
}
