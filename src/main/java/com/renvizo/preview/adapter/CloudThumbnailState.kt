/*
 * Turns an optional CollageTask into the state a cloud thumbnail shows. A missing or inactive task
 * gives no state. Otherwise the task is queued at zero progress, preparing at zero progress, or
 * generating with the task's own progress. The constructor is private, so fromTask and preparing
 * are the only ways to build a state.
 */
package com.renvizo.preview.adapter

import com.renvizo.preview.collage.CollageTask
import kotlin.jvm.JvmStatic

data class CloudThumbnailState private constructor(
    val stage: Stage,
    val progress: Int
) {

    enum class Stage {
        PREPARING,
        QUEUED,
        GENERATING
    }

    companion object {

        @JvmStatic
        fun fromTask(task: CollageTask?): CloudThumbnailState? {
            return when {
                task == null || !task.isActive() -> null
                task.isQueued() -> CloudThumbnailState(
                    stage = Stage.QUEUED,
                    progress = 0
                )
                // This test comes after the queue check, so a queued task never reads as
                // preparing. An active task that is neither queued nor generating also lands here.
                task.localStatus == "preparing" || !task.isGenerating() -> preparing()
                else -> CloudThumbnailState(
                    stage = Stage.GENERATING,
                    progress = task.progress
                )
            }
        }

        @JvmStatic
        fun preparing(): CloudThumbnailState {
            return CloudThumbnailState(
                stage = Stage.PREPARING,
                progress = 0
            )
        }
    }
}
