/*
 * Small helpers for full-screen mode, vibration and sharing text. Each constructor sets only one
 * of activity or context. So setFullScreenMode needs a Utils built from an Activity, while vibrate
 * and shareText need one built from a Context.
 */
package com.example.todolist.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Window
import android.view.WindowManager

import com.ahmed.todolist.R

class Utils {


    var activity: Activity? = null
    var context: Context? = null


    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(context: Context) {
        this.context = context
    }


    fun setFullScreenMode() {
        // Window features must be requested before the activity's content view is set.
        activity!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity!!.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun vibrate(milliSec: Long) {
        // On API 26 and up the VibrationEffect form is used, and older releases take the plain
        // duration overload. A Utils built from an Activity leaves context null, so the !! calls
        // below throw.
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator!!.vibrate(VibrationEffect.createOneShot(milliSec, VibrationEffect.DEFAULT_AMPLITUDE))
        }
        else {
            vibrator!!.vibrate(milliSec)
        }

    }

    fun shareText(text: String){
        // A Utils built from an Activity has no context, so sharing does nothing.
        if (context!=null){
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            // The context may not be an Activity, and starting an activity from one needs
            // NEW_TASK, on the chooser that is started as well as on the shared intent.
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            context?.startActivity(Intent.createChooser(sendIntent, context?.getString(R.string.share_task_using)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        }

    }

}
