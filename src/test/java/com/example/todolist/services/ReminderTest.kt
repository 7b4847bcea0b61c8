package com.example.todolist.services

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.os.Vibrator
import android.view.View.MeasureSpec
import androidx.core.app.NotificationCompat
import com.example.todolist.acivities.AddNewTaskActivity
import com.example.todolist.acivities.MainActivity
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.receivers.AlarmBroadcastReceiver
import com.example.todolist.sugar_models.ToDoItem
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_new_task.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.row_item.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = DBOpenHelper(app, null)
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private lateinit var task: ToDoItem

    /** Saves a task with a reminder (first row must exist), sets and fires its alarm, starts the service. */
    private fun fire(desc: String = "Call Bob", running: ServiceController<MyForeGroundService>? = null): ServiceController<MyForeGroundService> {
        db.addNewTask(ToDoItem(desc, "12/15/2026", "Work", "").also { it.taskTime = "09-30 AM" })
        task = db.allTasks.last()
        val pi = AlarmBroadcastReceiver.alarmPendingIntent(app, task)
        (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, 1L, pi)
        pi.send()
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(MyForeGroundService.ACTION_START_FOREGROUND_SERVICE, start.action)
        assertEquals(task.taskId, Gson().fromJson(start.getStringExtra("TODOITEM"), ToDoItem::class.java).taskId)
        return running?.withIntent(start)?.startCommand(0, 2)
            ?: Robolectric.buildService(MyForeGroundService::class.java, start).create().startCommand(0, 1)
    }

    /** Taps the notification action titled [title]: its intent reaches the running service. */
    private fun tap(c: ServiceController<MyForeGroundService>, title: String) {
        shadowOf(c.get()).lastForegroundNotification.actions.first { it.title == title }.actionIntent.send()
        c.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun saved() = db.getTaskById(task.taskId)
    private fun vib() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    @Test
    fun alarmShowsReminderAndVibrates() {
        db.addNewTask(ToDoItem())
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString("VIBRATION_ENABLED", "").commit()
        val n = shadowOf(fire().get()).lastForegroundNotification
        assertEquals("Task at 09-30 AM 12/15/2026", n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE_BIG).toString())
        assertEquals("Call Bob", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(listOf("EDIT", "FINISH"), n.actions.map { it.title.toString() })
        assertTrue(vib().isVibrating)
        assertEquals(2000L, vib().milliseconds)
    }

    @Test
    fun editOpensTheTaskAndTheSavedEditStays() {
        db.addNewTask(ToDoItem())
        val c = fire()
        tap(c, "EDIT")
        assertFalse(vib().isVibrating) // VIBRATION_ENABLED not set
        val open = shadowOf(app).nextStartedActivity
        assertEquals(AddNewTaskActivity::class.java.name, open.component?.className)
        val item = Gson().fromJson(open.getStringExtra("CONST_KEY_TO_DO_ITEM"), ToDoItem::class.java)
        assertEquals(task.taskId, item.taskId)
        assertEquals("Call Bob", item.taskDesc)
        assertTrue(shadowOf(c.get()).isStoppedBySelf)
        val edit = Robolectric.buildActivity(AddNewTaskActivity::class.java, open).setup()
        edit.get().etTaskDesc.setText("Call Bob later")
        edit.get().btnSave.performClick()
        edit.destroy()
        ShadowLooper.idleMainLooper(MyForeGroundService.OVER_DUE_DELAY_MS, MILLISECONDS)
        assertEquals("Call Bob later", saved().taskDesc)
        assertNotEquals("OVER_DUE_TASK", saved().overDueOrNot)
    }

    @Test
    fun finishSavesCancelsAlarmAndStops() {
        db.addNewTask(ToDoItem())
        val c = fire()
        assertEquals(1, alarms.scheduledAlarms.size)
        tap(c, "FINISH")
        assertEquals("FINISHED", saved().taskCat)
        assertEquals("FINISHED", saved().isFinished)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals("Added To Finished Tasks", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(c.get()).isStoppedBySelf)
        ShadowLooper.idleMainLooper(MyForeGroundService.OVER_DUE_DELAY_MS, MILLISECONDS)
        assertNotEquals("OVER_DUE_TASK", saved().overDueOrNot)
    }

    @Test
    fun secondAlarmShowsItsOwnTaskWhichFinishReachesAfterARestart() {
        db.addNewTask(ToDoItem())
        val c = fire()
        ShadowLooper.idleMainLooper(MyForeGroundService.OVER_DUE_DELAY_MS / 2, MILLISECONDS)
        fire("Pay rent", c)
        val n = shadowOf(c.get()).lastForegroundNotification
        assertEquals("Pay rent", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        ShadowLooper.idleMainLooper(MyForeGroundService.OVER_DUE_DELAY_MS / 2, MILLISECONDS)
        assertNotEquals("OVER_DUE_TASK", saved().overDueOrNot) // its own delay has not passed
        // The process is killed; FINISH starts a new service.
        n.actions.first { it.title == "FINISH" }.actionIntent.send()
        Robolectric.buildService(MyForeGroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertEquals("FINISHED", saved().taskCat)
    }

    @Test
    fun unfinishedTaskTurnsOverDueInOpenList() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val c = fire()
            main.pause().resume()
            val a = main.get()
            fun date(): android.widget.TextView {
                shadowOf(Looper.getMainLooper()).idle()
                a.recyclerView.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
                a.recyclerView.layout(0, 0, 1080, 1920)
                return a.recyclerView.getChildAt(0).tvDate
            }
            assertEquals("12/15/2026", date().text.toString())
            ShadowLooper.idleMainLooper(MyForeGroundService.OVER_DUE_DELAY_MS - 1000, MILLISECONDS)
            assertNotEquals("OVER_DUE_TASK", saved().overDueOrNot)
            ShadowLooper.idleMainLooper(1000, MILLISECONDS)
            assertEquals("OVER_DUE_TASK", saved().overDueOrNot)
            assertTrue(shadowOf(c.get()).isStoppedBySelf)
            assertEquals("12/15/2026  -  OverDue", date().text.toString())
            assertEquals(Color.RED, date().currentTextColor)
        } finally {
            main.pause().stop().destroy()
        }
    }
}
