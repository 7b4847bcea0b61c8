package com.example.todolist.acivities

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ahmed.todolist.R
import com.example.todolist.constants.Constants
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.models.UserList
import com.example.todolist.receivers.AlarmBroadcastReceiver
import com.example.todolist.sugar_models.ToDoItem
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import kotlinx.android.synthetic.main.activity_add_new_task.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Adds a task, or edits the one whose Gson JSON arrives under "CONST_KEY_TO_DO_ITEM". The date is
 * kept as "MM/dd/yyyy" and the time as "hh-mm aa"; with both set, saving schedules the task's
 * alarm.
 */
class AddNewTaskActivity : AppCompatActivity() {

    private var toDoItem = ToDoItem()
    /**
     * True only when an item arrived in the intent. It selects updateTask over addNewTask and lets
     * the spinner preselect the item's category.
     */
    private var editMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_task)

        val json = intent.getStringExtra(Constants.CONST_KEY_TO_DO_ITEM)
        if (json != null) {
            toDoItem = Gson().fromJson(json, ToDoItem::class.java)
            editMode = true
            etTaskDesc.setText(toDoItem.taskDesc)
            tvPickDate.text = toDoItem.taskEndDate
            tvPickTime.text = toDoItem.taskTime
        }

        initCategorySpinner()
        tvPickDate.setOnClickListener { pickDate() }
        tvPickTime.setOnClickListener { pickTime() }
        btnSave.setOnClickListener { saveTask() }
    }

    private fun initCategorySpinner() {
        val cats = ArrayList<String>()
        cats.addAll(resources.getStringArray(R.array.array_spinner_cats))
        // Built-in categories come first and user list names follow, so the indexes of the
        // built-in entries never depend on the database.
        for (item in DBOpenHelper(this, null).allUserLists) {
            cats.add(item.listName)
        }
        // A category outside the list (e.g. "FINISHED") is added, so saving an edit keeps it.
        if (editMode && toDoItem.taskCat.isNotEmpty() && !cats.contains(toDoItem.taskCat)) {
            cats.add(toDoItem.taskCat)
        }
        spinnerTaskCat.adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cats).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // With no match, as for a new task, the spinner stays on its first entry.
        if (editMode && cats.contains(toDoItem.taskCat)) {
            spinnerTaskCat.setSelection(cats.indexOf(toDoItem.taskCat))
        }
    }

    private fun pickDate() {
        val now = Calendar.getInstance()
        DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val picked = Calendar.getInstance()
                // Only the date fields change and the time of day stays, but the date format drops
                // it. Months are zero-based: (2030, 11, 25) formats as 12/25/2030.
                picked.set(year, monthOfYear, dayOfMonth)
                toDoItem.taskEndDate = SimpleDateFormat(Constants.FORMAT_DATE, Locale.US).format(picked.time)
                tvPickDate.text = toDoItem.taskEndDate
            },
            now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        ).show(supportFragmentManager, "DatePickerDialog")
    }

    private fun pickTime() {
        val now = Calendar.getInstance()
        TimePickerDialog.newInstance(
            TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
                val picked = Calendar.getInstance()
                // HOUR_OF_DAY takes 0 to 23, and the 12-hour format with AM/PM turns 21:30 into
                // 09-30 PM. The date part of picked is today's and is not kept.
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay)
                picked.set(Calendar.MINUTE, minute)
                toDoItem.taskTime = SimpleDateFormat(Constants.FORMAT_TIME, Locale.US).format(picked.time)
                tvPickTime.text = toDoItem.taskTime
            },
            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false
        ).show(supportFragmentManager, "TimePickerDialog")
    }

    private fun saveTask() {
        // Trimmed, so a description of only spaces counts as empty and nothing is saved.
        val desc = etTaskDesc.text.toString().trim()
        if (desc.isEmpty()) {
            Toast.makeText(this, "Please enter a task description", Toast.LENGTH_SHORT).show()
            return
        }
        toDoItem.taskDesc = desc

        val newListName = etNewListName.text.toString().trim()
        // A typed new list takes precedence over the spinner. It is stored as a user list and
        // becomes the task's category.
        if (newListName.isNotEmpty()) {
            DBOpenHelper(this, null).addNewListName(UserList(newListName))
            toDoItem.taskCat = newListName
        } else {
            // An empty spinner leaves the category as an empty string rather than null.
            toDoItem.taskCat = spinnerTaskCat.selectedItem?.toString() ?: ""
        }

        if (editMode) {
            DBOpenHelper(this, null).updateTask(toDoItem)
        } else {
            // SQLite assigns the id, which the alarm is keyed by.
            toDoItem.taskId = DBOpenHelper(this, null).addNewTask(toDoItem).toInt()
        }

        // Runs for edits as well as inserts, so an edited item is scheduled again under its
        // existing id.
        if (toDoItem.taskEndDate.isNotEmpty() && toDoItem.taskTime.isNotEmpty()) {
            setAlarm(toDoItem)
        }
        // finish comes only after the write and the alarm. The early return for an empty
        // description keeps the screen open.
        finish()
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    private fun setAlarm(savedItem: ToDoItem) {
        // Date and time are parsed together, with the two formats joined by a space. For example,
        // "12/25/2030 09-30 PM" gives 21:30:00.000 local time on that day.
        val moment = try {
            SimpleDateFormat(Constants.FORMAT_DATE + " " + Constants.FORMAT_TIME, Locale.US)
                .parse(savedItem.taskEndDate + " " + savedItem.taskTime)
        } catch (e: ParseException) {
            // A string that does not match the formats means no alarm and no message, but the task
            // is already saved.
            null
        } ?: return
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
            AlarmManager.RTC_WAKEUP,
            moment.time,
            AlarmBroadcastReceiver.alarmPendingIntent(this, savedItem)
        )
    }
}
