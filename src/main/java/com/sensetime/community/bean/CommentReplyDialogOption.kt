/*
 * Three fixed choices: REPLY, DELETE and FEEDBACK.
 */
package com.sensetime.community.bean

enum class CommentReplyDialogOption {
    REPLY, DELETE, FEEDBACK
}
