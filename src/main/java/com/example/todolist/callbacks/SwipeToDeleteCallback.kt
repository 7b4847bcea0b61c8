/*
 * Gives ItemTouchHelper swipe-only behaviour; each subclass decides what a swipe does.
 */
package com.example.todolist.callbacks

import android.content.Context

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets rows be swiped away to either side, with no drag; the caller supplies onSwiped.
 */
abstract class SwipeToDeleteCallback(val context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // Returning false means a drag never reorders rows.
        return false
    }
}
