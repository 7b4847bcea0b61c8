/*
 * Every touch passes through onInterceptTouchEvent into one GestureDetector. A finished tap is
 * reported there, while a long press fires from the detector's own callback after its timeout,
 * each time for the row under the touch point.
 */
package com.example.todolist.listeners

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.example.todolist.interfaces.ClickListener

/**
 * Turns taps and long presses on a row into ClickListener calls with the row's view and position.
 */
class RecyclerTouchListener(context: Context, private val recyclerView: RecyclerView,
                            private val clickListener: ClickListener) : RecyclerView.OnItemTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes onTouchEvent report the UP of a tap, which is the signal
        // onInterceptTouchEvent uses to call onClick.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // The row is looked up again from the press point, so a long press over empty space
            // calls nothing.
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    }).apply { setOnDoubleTapListener(null) } // a quick second tap is a tap too, as the row's own click

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The detector sees only events that land on a row, so a press that starts on empty space
        // is never tracked.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        // Never intercepts, so the RecyclerView and its rows still get every event, including
        // their own clicks.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
