/*
 * Callback for a tap or long press on an item's position.
 */
package com.example.todolist.interfaces;

import android.view.View;

public interface ClickListener {
    void  onClick(View view, int position);


    void  onLongClick(View view, int position);
}
