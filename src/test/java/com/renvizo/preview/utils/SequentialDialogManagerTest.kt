/*
 * Drives SequentialDialogManager with fake dialog tasks. Each fake records its id in shown when
 * executed and keeps its TaskCallback in open, so a test can close a dialog by calling the stored
 * callback. The manager is a singleton and is cleared before and after each test. The first test
 * checks ordering, skipping, waiting and stopping. The second starts a new run while a dialog of
 * the first run is open, and checks that closing the old dialog changes nothing.
 */
package com.renvizo.preview.utils

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start-up dialogs run one at a time by priority; a dialog whose condition fails is
 * skipped, the next waits until the shown one is closed, and one that asks to stop ends the queue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SequentialDialogManagerTest {

    private val shown = mutableListOf<String>()
    /**
     * This map holds the latest callback for each id, and a later show of the same id overwrites
     * it.
     */
    private val open = mutableMapOf<String, SequentialDialogManager.TaskCallback>()

    /**
     * show is what shouldExecute returns; when it is false the manager skips the task without
     * calling execute.
     */
    private fun dialog(id: String, prio: Int, show: Boolean = true) = object : SequentialDialogManager.DialogTask {
        override val taskId = id
        override val taskName = id
        override val priority = prio
        override fun shouldExecute(context: Context) = show
        override fun execute(context: Context, callback: SequentialDialogManager.TaskCallback) {
            shown.add(id)
            open[id] = callback
        }
    }

    /** The manager is a process singleton: earlier tests' camera screens leave their executors in it. */
    @Before
    fun setUp() = SequentialDialogManager.clearAllResources()

    /**
     * Clearing again stops this test's executors from staying in the singleton for later tests.
     */
    @After
    fun tearDown() = SequentialDialogManager.clearAllResources()

    @Test
    fun dialogsShowByPriorityOneAfterAnotherUntilOneStopsTheQueue() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var finished: Boolean? = null
        val manager = SequentialDialogManager.getInstance()
        // The tasks are added out of order as push 1, update 2, community 3 and last 4. guide has
        // priority 0 and would come first, but its condition is false.
        manager.clearTasks().addTasks(listOf(dialog("update", 2), dialog("push", 1), dialog("guide", 0, show = false),
            dialog("community", 3), dialog("last", 4)))
        // The lambda stores the finished flag passed to the completion callback, and the flag
        // stays null until the queue ends.
        manager.startExecution(SequentialDialogManager.ExecutorConfig(activity, activity, { finished = it }))

        assertEquals(listOf("push"), shown)
        // The first completion with true lets the next dialog by priority, update, show.
        open.getValue("push").onTaskCompleted(true)
        assertEquals(listOf("push", "update"), shown)
        assertNull(finished)
        // Passing false alone does not stop the queue, so community still shows.
        open.getValue("update").onTaskCompleted(false)
        assertEquals(listOf("push", "update", "community"), shown)
        // A second argument of false ends the queue. last never shows, finished becomes true, and
        // no executor stays active.
        open.getValue("community").onTaskCompleted(true, false)
        assertEquals(listOf("push", "update", "community"), shown)
        assertEquals(true, finished)
        assertEquals(0, manager.getActiveExecutorCount())
    }

    @Test
    fun aDialogOfAnEarlierRunClosingDoesNotAdvanceTheNewRun() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val manager = SequentialDialogManager.getInstance()
        manager.clearTasks().addTasks(listOf(dialog("push", 1), dialog("update", 2), dialog("community", 3)))
        manager.startExecution(SequentialDialogManager.ExecutorConfig(activity, activity))
        val earlierPush = open.getValue("push")
        // A second run starts while the first run's push is still open. It shows push again and
        // replaces that entry in open.
        manager.startExecution(SequentialDialogManager.ExecutorConfig(activity, activity))
        assertEquals(listOf("push", "push"), shown)

        // The first run's callback is ignored, so nothing new shows.
        earlierPush.onTaskCompleted(true)
        assertEquals(listOf("push", "push"), shown)
        open.getValue("push").onTaskCompleted(true)
        assertEquals(listOf("push", "push", "update"), shown)
    }
}
