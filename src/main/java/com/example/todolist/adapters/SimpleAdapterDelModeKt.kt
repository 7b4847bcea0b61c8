@file:JvmName("SimpleAdapterDelModeKt")

package com.example.todolist.adapters

import android.content.Context
import android.widget.Toast

/**
 * File-private, so it doesn't clash with the same-named function elsewhere.
 */
private fun showToast(
    taskCat:String,
    context: Context
):Boolean
{
    Toast.makeText(context,taskCat , Toast.LENGTH_SHORT).show()
    // Always true, whatever the toast does.
    return true
}
