/*
 * Runs when a task's alarm goes off. It parses the task JSON from the incoming intent, serializes
 * it again into an intent that starts the foreground service, and vibrates for two seconds when
 * the vibration preference key is present. The companion's alarmPendingIntent builds the broadcast
 * that is delivered here, keyed by task id. Any exception along the way is printed and swallowed,
 * so a bad extra or a null context just ends the broadcast quietly.
 */
package com.example.todolist.receivers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.ahmed.todolist.R
import com.example.todolist.acivities.MainActivity
import com.example.todolist.constants.Constants
import com.example.todolist.pref.PreferenceHelper
import com.example.todolist.services.MyForeGroundService
import com.example.todolist.sugar_models.ToDoItem
import com.example.todolist.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class AlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val remoteView = RemoteViews(context?.packageName, R.layout.content_view_small)

        try {
            var notificationBuilder: NotificationCompat.Builder
            if (context != null) {
                val notifyIntent = Intent(context, MainActivity::class.java)
                // Request code 0 with no flags, so every alarm's notification tap shares one
                // PendingIntent that opens MainActivity.
                val notificationPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0)
                notificationBuilder = NotificationCompat.Builder(context, ADMIN_CHANNEL_ID)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setCustomContentView(remoteView)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setContentIntent(notificationPendingIntent)

            }

            // A null context makes this cast throw, and the catch below absorbs it.
            notificationManager = context?.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val serviceIntent = Intent(context, MyForeGroundService::class.java)
            serviceIntent.action = MyForeGroundService.ACTION_START_FOREGROUND_SERVICE

            //gson
            val gson = Gson()
            val type: Type = object : TypeToken<ToDoItem?>() {}.type
            // A missing extra makes Gson return null, so the cast throws and the service is never
            // started.
            val todoItem = gson.fromJson<ToDoItem>(intent?.getStringExtra(Constants.TODOITEM),type) as ToDoItem
            serviceIntent.putExtra(Constants.TODOITEM,gson.toJson(todoItem))


            // Reaching this line means the cast above succeeded, so context is non-null here.
            context.startService(serviceIntent)

            // Only the key's presence is checked, not its stored value.
            if(PreferenceHelper.defaultPreference(context).contains(Constants.VIBRATION_ENABLED)){
                Utils(context).vibrate(2000L)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private var notificationManager: NotificationManager? = null
    private val ADMIN_CHANNEL_ID = "Android4Dev"

    companion object {
        /**
         * The alarm of a task: one per task id, so the add/edit screen that sets it and the
         * service that cancels it build the same PendingIntent.
         */
        @JvmStatic
        fun alarmPendingIntent(context: Context, toDoItem: ToDoItem): PendingIntent {
            val intent = Intent(context, AlarmBroadcastReceiver::class.java)
            intent.putExtra(Constants.TODOITEM, Gson().toJson(toDoItem))
            // If a PendingIntent for this task id already exists, FLAG_UPDATE_CURRENT swaps in
            // this call's JSON extra.
            return PendingIntent.getBroadcast(context, toDoItem.taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
