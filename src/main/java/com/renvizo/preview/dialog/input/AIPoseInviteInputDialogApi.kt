/*
 * Contract for an invite input dialog: a send-click latch, clearing input, and dismissal.
 */
package com.renvizo.preview.dialog.input

interface AIPoseInviteInputDialogApi {

    fun isProcessBtnSendClicked(): Boolean

    fun setProcessBtnSendClicked(clicked: Boolean)

    fun clearInputContent()

    fun dismissAllowingStateLoss()

}
