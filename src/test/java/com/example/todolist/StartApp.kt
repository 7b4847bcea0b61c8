/*
 * Prints what the main screen shows: the toolbar title, the empty-state buttons when they are
 * visible, and the description and date of each laid-out row.
 */
package com.example.todolist

import com.example.todolist.acivities.MainActivity

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.row_item.view.*

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app under Robolectric and prints what the main screen shows (not run by `mvn test`):
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs queued main-thread work, so anything the activity posts during setup is done before
        // views are read.
        ShadowLooper.idleMainLooper()
        val list = activity.recyclerView
        println("Toolbar: " + activity.toolbar.title)
        // Shown only on the empty layout, which appears when there are no tasks.
        if (activity.imageButtonAddNewTask.isShown) {
            println("No tasks yet: " + activity.imageButtonAddNewTask.text + " | " + activity.imageButtonSpeechToText.text)
        }
        // Only rows the RecyclerView has laid out as children are printed, not every task in the
        // database.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("- " + row.tvDesc.text + "  (" + row.tvDate.text + ")")
        }
    }
}
