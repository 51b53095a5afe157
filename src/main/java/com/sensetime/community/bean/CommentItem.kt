/*
 * Sealed marker type for comment entries; CommentDetail is one implementation.
 */
package com.sensetime.community.bean

sealed interface CommentItem
