/*
 * Drives AddNewTaskActivity under Robolectric and checks the saved row through a DBOpenHelper on
 * the same application context. The tests cover a new task with a picked date, time and new list
 * plus its alarm, an edit that keeps the row's id, and a blank description that is rejected.
 */
package com.example.todolist.acivities

import android.app.AlarmManager
import android.content.Intent
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.receivers.AlarmBroadcastReceiver
import com.example.todolist.sugar_models.ToDoItem
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import kotlinx.android.synthetic.main.activity_add_new_task.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddNewTaskActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Runs for each test instance. The tests count on allTasks leaving this row out, since they
     * expect to find exactly their own task.
     */
    private val db = DBOpenHelper(ctx, null).apply { addNewTask(ToDoItem()) } // MainActivity's hidden row

    private fun open(i: Intent = Intent(ctx, AddNewTaskActivity::class.java)) =
        Robolectric.buildActivity(AddNewTaskActivity::class.java, i).setup()

    @Test
    fun newTaskWithDateTimeAndNewListIsSavedWithItsAlarm() {
        val c = open(); val a = c.get()
        a.etTaskDesc.setText("Pay rent")
        // The click adds the dialog fragment under its tag, and idling lets that fragment
        // transaction finish so findFragmentByTag finds it.
        a.tvPickDate.performClick(); ShadowLooper.idleMainLooper()
        val d = a.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        // Calling the listener directly has the same effect as choosing in the dialog. Month 11 is
        // December, hence 12/25/2030.
        d.onDateSetListener.onDateSet(d, 2030, 11, 25)
        a.tvPickTime.performClick(); ShadowLooper.idleMainLooper()
        val t = a.supportFragmentManager.findFragmentByTag("TimePickerDialog") as TimePickerDialog
        // 21:30 is expected back as "09-30 PM".
        t.onTimeSetListener.onTimeSet(t, 21, 30, 0)
        // A typed new list name overrides the spinner choice.
        a.etNewListName.setText("Bills")
        a.btnSave.performClick()

        val task = db.allTasks.single()
        assertEquals(listOf("Pay rent", "12/25/2030", "09-30 PM", "Bills"),
            listOf(task.taskDesc, task.taskEndDate, task.taskTime, task.taskCat))
        assertTrue(db.allUserLists.any { it.listName == "Bills" })
        // nextScheduledAlarm fails with a null assertion if setAlarm scheduled nothing.
        val alarm = shadowOf(ctx.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The expected trigger is local 21:30:00.000 on 25 December 2030, matching the parsed date
        // with seconds and milliseconds at zero.
        val at = Calendar.getInstance().apply { set(2030, 11, 25, 21, 30, 0); set(Calendar.MILLISECOND, 0) }
        assertEquals(at.timeInMillis, alarm.triggerAtMs)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmBroadcastReceiver::class.java.name, fired.component!!.className)
        assertEquals(task.taskId, Gson().fromJson(fired.getStringExtra("TODOITEM"), ToDoItem::class.java).taskId)
        assertTrue(a.isFinishing)
        c.destroy()
    }

    @Test
    fun editShowsTheTaskAndUpdatesTheSameRow() {
        db.addNewTask(ToDoItem("Old", "01/02/2030", "Work", "").apply { taskTime = "08-15 AM" })
        val old = db.allTasks.single()
        // The literal key must equal Constants.CONST_KEY_TO_DO_ITEM for onCreate to enter edit
        // mode.
        val c = open(Intent(ctx, AddNewTaskActivity::class.java).putExtra("CONST_KEY_TO_DO_ITEM", Gson().toJson(old)))
        val a = c.get()
        assertEquals(listOf("Old", "01/02/2030", "08-15 AM", "Work"), listOf(a.etTaskDesc.text.toString(),
            a.tvPickDate.text.toString(), a.tvPickTime.text.toString(), a.spinnerTaskCat.selectedItem))
        a.etTaskDesc.setText("New")
        a.btnSave.performClick()
        val task = db.allTasks.single()
        // The same id and a single row show that updateTask ran rather than addNewTask.
        assertEquals(listOf(old.taskId, "New", "01/02/2030", "Work"), listOf(task.taskId, task.taskDesc, task.taskEndDate, task.taskCat))
        c.destroy()
    }

    @Test
    fun emptyDescriptionSavesNothing() {
        val c = open(); val a = c.get()
        // A description of spaces only trims to empty.
        a.etTaskDesc.setText("  ")
        a.btnSave.performClick()
        assertTrue(db.allTasks.isEmpty())
        // The screen stays open and a toast explains why.
        assertFalse(a.isFinishing)
        assertNotNull(ShadowToast.getTextOfLatestToast())
        c.destroy()
    }
}
