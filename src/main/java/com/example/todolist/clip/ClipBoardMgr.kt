/*
 * Reads plain text from the system clipboard for any caller holding a Context.
 */
package com.example.todolist.clip

import android.content.ClipboardManager
import android.content.Context

object ClipBoardMgr {
    /**
     * The clipboard's text, or "" when it holds none.
     */
    fun readFromClipboard(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        if (clip == null || clip.itemCount == 0) {
            return ""
        }
        // Only the first clip item is read, and coerceToText also turns a URI or intent item into
        // text.
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }
}
