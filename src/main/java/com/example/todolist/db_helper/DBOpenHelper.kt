package com.example.todolist.db_helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.example.todolist.models.UserList
import com.example.todolist.sugar_models.ToDoItem

/**
 * The factory is passed straight to SQLiteOpenHelper; null gives the platform's default cursors.
 */
class DBOpenHelper(context: Context, factory: SQLiteDatabase.CursorFactory?)
    : SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION)
{


    /**
     * Table and column names are shared by the schema in onCreate and every query below, so
     * renaming one changes the SQL that all of them build.
     */
    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
         * drops every stored task and list.
         */
        private val DATABASE_VERSION = 16
        private val DATABASE_NAME = "TasksName.db"
        private val TABLE_NAME_TASKS = "Tasks"
        private val TABLE_NAME_USER_LISTS = "USER_LISTS"

        private val COLUMN_ID = "COLUMN_ID"
        private val LIST_NAME = "LIST_NAME"
        private val TASK_DESC = "TASK_DESC"
        private val TASK_END_DATE = "TASK_END_DATE"
        private val TASK_CAT = "TASK_CAT"
        private val TASK_REPEATE = "TASK_REPEATE"
        private val TASK_IS_FINISHED = "TASK_IS_FINISHED"
        private val TASK_TIME = "TASK_TIME"
        private val OVER_DUE_CHECKING = "OVER_DUE_CHECKING"
    }

    override fun onCreate(db: SQLiteDatabase)
    {
        // Every task field is stored as TEXT, including dates, times and flags; only COLUMN_ID is
        // an INTEGER PRIMARY KEY, which SQLite treats as the rowid and fills in when an insert
        // leaves it out.
        val CREATE_TASKS_TABLE = ("CREATE TABLE " + TABLE_NAME_TASKS + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY," + TASK_DESC + " TEXT,"
                + TASK_END_DATE + " TEXT," + TASK_CAT + " TEXT,"
                + TASK_IS_FINISHED + " TEXT,"
                + TASK_TIME + " TEXT,"
                + OVER_DUE_CHECKING + " TEXT,"
                + TASK_REPEATE + " TEXT)")
        // Each row of the user list table holds only a generated id and the list name.
        val CREATE_LIST_TABLE = ("CREATE TABLE " + TABLE_NAME_USER_LISTS + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY," + LIST_NAME + " TEXT)")
        db.execSQL(CREATE_TASKS_TABLE)
        db.execSQL(CREATE_LIST_TABLE)
    }

    /**
     * Drops both tables whatever oldVersion and newVersion are and recreates them, so an upgrade
     * keeps no rows.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME_USER_LISTS")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME_TASKS")
        onCreate(db)
    }

    fun addNewTask(toDoItem: ToDoItem): Long {
        val existingTasks = ArrayList<ToDoItem>()
        // allQuery is typed nullable, so a null cursor becomes a NullPointerException here instead
        // of being used.
        val query = allQuery
            ?: throw NullPointerException()

        query.moveToFirst()
        //
        // collect the ids of the existing tasks
        //
        while (query.moveToNext()) {
            val newTask = ToDoItem(
                query.getInt(
                    query.getColumnIndex(COLUMN_ID)
                ))
            existingTasks.add(
                newTask
            )
        }
        query.close()
        // COLUMN_ID is left out, so SQLite assigns the new row's id.
        val values = ContentValues()
        values.put(TASK_DESC, toDoItem.taskDesc)
        values.put(TASK_END_DATE, toDoItem.taskEndDate)
        values.put(TASK_CAT, toDoItem.taskCat)
        values.put(TASK_REPEATE, toDoItem.repeat)
        values.put(TASK_IS_FINISHED, toDoItem.isFinished)
        values.put(TASK_TIME, toDoItem.taskTime)
        values.put(OVER_DUE_CHECKING, toDoItem.overDueOrNot)
        val db = writableDatabase
        // insert returns the new rowid, or -1 if the row could not be written.
        val id = db.insert(TABLE_NAME_TASKS, null, values)
        db.close()
        return id
    }


    /**************************************************************************
     *
     * Delete tasks in the Tasks Table
     *
     **************************************************************************/
    fun deleteAllTasks2(): Boolean {
        val db = this.writableDatabase
        // With a null where clause, delete removes every row and returns the number removed.
        val i = db.delete(TABLE_NAME_TASKS, null, null)
        db.close()
        return i!=-1
    }

    /**************************************************************************
     *
     * A get all query for the the Tasks Table
     *
     **************************************************************************/
    val allQuery: Cursor?
        get() {
            // Each access runs a new query, and the caller owns the returned cursor and must close
            // it, as addNewTask and allTasks do.
            val db = readableDatabase
            return db.rawQuery("SELECT * FROM $TABLE_NAME_TASKS", null)
        }

    fun deleteAllTasks() {
        // Runs the DELETE as a compiled statement, so no row count is reported back, unlike
        // deleteAllTasks2.
        this.getWritableDatabase().compileStatement("DELETE FROM $TABLE_NAME_TASKS").execute()

    }

    fun deleteAllUserLists() {
        // Removes every user list row and leaves the database open.
        this.getWritableDatabase().delete(TABLE_NAME_USER_LISTS, null, null)

    }

    /**************************************************************************
     *
     * delete a task from the Tasks Table
     *
     **************************************************************************/
    fun deleteTask(_id: Int): Boolean {
        val db = this.writableDatabase
        // The id is bound as a string argument to the ? placeholder; delete returns how many rows
        // matched, 0 when none did.
        val i = db.delete(
            TABLE_NAME_TASKS,
            COLUMN_ID + "=?",
            arrayOf(_id.toString())
        )
        db.close()
        return i!=-1
    }

    /**************************************************************************
     *
     * Update a task in the Tasks Table
     *
     **************************************************************************/

    fun updateTask(toDoItem: ToDoItem): Boolean {
        val db = this.writableDatabase
        val initialValues = ContentValues()
        initialValues.put(TASK_TIME, toDoItem.taskTime)
        initialValues.put(TASK_DESC, toDoItem.taskDesc)
        initialValues.put(TASK_IS_FINISHED, toDoItem.isFinished)
        initialValues.put(TASK_REPEATE, toDoItem.repeat)
        initialValues.put(TASK_CAT, toDoItem.taskCat)
        initialValues.put(TASK_END_DATE, toDoItem.taskEndDate)
        initialValues.put(OVER_DUE_CHECKING, toDoItem.overDueOrNot)
        val i = db.update(
            TABLE_NAME_TASKS,
            initialValues,
            COLUMN_ID + "=?",
            arrayOf(toDoItem.taskId.toString()) // use placeholders
        )
        db.close()
        return i!=-1
    }

    /**************************************************************************
     *
     * get All tasks from the Tasks table
     *
     **************************************************************************/
    val allTasks: MutableList<ToDoItem> get() {
        val tasks = ArrayList<ToDoItem>()

        // Each pass through allQuery opens a fresh cursor, so the list reflects the table at the
        // time of the call.
        val query = allQuery
            ?: throw NullPointerException()
        query.moveToFirst()
        while (query.moveToNext()) {

            val taskDesc = query.getString(query.getColumnIndex(TASK_DESC))
            val taskEndDate = query.getString(query.getColumnIndex(TASK_END_DATE))
            val taskCat = query.getString(query.getColumnIndex(TASK_CAT))
            val taskRepeat = query.getString(query.getColumnIndex(TASK_REPEATE))
            val taskIsFinished = query.getString(query.getColumnIndex(TASK_IS_FINISHED))
            val taskTime = query.getString(query.getColumnIndex(TASK_TIME))
            val id = query.getInt(query.getColumnIndex(COLUMN_ID))
            val overDueChecking = query.getString(query.getColumnIndex(OVER_DUE_CHECKING))
            // The constructor takes the values in this positional order, with id second to last,
            // so a column added to the schema must be read here and in the other readers too.
            tasks.add(ToDoItem(taskDesc, taskEndDate, taskCat, taskRepeat, taskIsFinished, taskTime, id, overDueChecking ))
        }
        query.close()
        return tasks
    }


    /**************************************************************************
     *
     * get All tasks from the Tasks table with a filter
     *
     **************************************************************************/
    fun getAllTasksFilter(filter: String): MutableList<ToDoItem> {
        val tasks = ArrayList<ToDoItem>()
        val db = readableDatabase
        // The pattern is "%" followed by the filter, so it matches categories that end with the
        // filter: "work" matches "Homework" and "work", but not "workout". SQLite's LIKE ignores
        // ASCII case.
        val cursor = db.rawQuery(
            ("SELECT  * FROM " + TABLE_NAME_TASKS + " WHERE "
                    + TASK_CAT + " LIKE ?"),
            arrayOf("%" + filter)
        ) ?: throw NullPointerException()

        while (cursor.moveToNext()) {

            val taskDesc = cursor.getString(cursor.getColumnIndex(TASK_DESC))
            val taskEndDate = cursor.getString(cursor.getColumnIndex(TASK_END_DATE))
            val taskCat = cursor.getString(cursor.getColumnIndex(TASK_CAT))
            val taskRepeat = cursor.getString(cursor.getColumnIndex(TASK_REPEATE))
            val taskIsFinished = cursor.getString(cursor.getColumnIndex(TASK_IS_FINISHED))
            val taskTime = cursor.getString(cursor.getColumnIndex(TASK_TIME))
            val _id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID))
            val overDueChecking = cursor.getString(cursor.getColumnIndex(OVER_DUE_CHECKING))
            tasks.add(ToDoItem(taskDesc, taskEndDate, taskCat, taskRepeat, taskIsFinished, taskTime, _id, overDueChecking ))

        }
        cursor.close()
        // Logs each matched description at error level under the tag AddNewTask.
        for (item in tasks) {
            Log.e("AddNewTask", item.taskDesc)
        }
        return tasks
    }

    /**************************************************************************
     *
     * add a new Category to the User Categories Table
     *
     **************************************************************************/
    fun addNewListName(userList: UserList) {
        // Only the name is stored; SQLite generates the id.
        val values = ContentValues()
        values.put(LIST_NAME, userList.listName)
        val db = writableDatabase
        db.insert(TABLE_NAME_USER_LISTS, null, values)
        db.close()
    }

    /**************************************************************************
     *
     * A get all query for the User Categories Table
     *
     **************************************************************************/
    fun getAllQueryLists(): Cursor? {
        // Returns an open cursor over every list row; the caller must close it, as allUserLists
        // does.
        val db = readableDatabase
        return db.rawQuery("SELECT * FROM $TABLE_NAME_USER_LISTS", null)
    }

    /**************************************************************************
     *
     * A getter for all category lists
     *
     **************************************************************************/
    val allUserLists: List<UserList> get() {
        val userListNames = ArrayList<UserList>()
        // Returns an empty list when the table has no rows.
        val query = getAllQueryLists() ?: throw NullPointerException()
        //
        // add all user lists to userListNames to show for the user
        //
        while (query.moveToNext()) {
            // Only the name column is read, so the returned UserList objects carry no id.
            val listName = query.getString(query.getColumnIndex(LIST_NAME))
            userListNames.add(
                UserList(
                    listName
                )
            )
        }
        query.close()
        return userListNames
    }


    /**
     * Deletes by the item's taskId and returns true whether or not a row matched.
     */
    fun deleteTaskById(toDoItem: ToDoItem): Boolean {
        val db = writableDatabase

        db.delete(
                TABLE_NAME_TASKS, " " + COLUMN_ID + " =  ? ", arrayOf(toDoItem.taskId.toString())
            )
        return true
    }

    fun getTaskById(_id: Int): ToDoItem {
        var result: ToDoItem?=null
        val db = writableDatabase
        // The id is written into the SQL text as a number, not bound as an argument.
        val cursor = db.rawQuery(
            ("SELECT  * FROM " + TABLE_NAME_TASKS + " WHERE "
                    + COLUMN_ID + "= " + _id),
            null
         )
        if (cursor != null) {
            // Reads only the first row. With no matching id the cursor is empty, and the getString
            // calls that follow throw before result is set.
            cursor.moveToFirst()
            val taskDesc = cursor.getString(cursor.getColumnIndex(TASK_DESC))
            val taskEndDate = cursor.getString(cursor.getColumnIndex(TASK_END_DATE))
            val taskCat = cursor.getString(cursor.getColumnIndex(TASK_CAT))
            val taskRepeat = cursor.getString(cursor.getColumnIndex(TASK_REPEATE))
            val taskIsFinished = cursor.getString(cursor.getColumnIndex(TASK_IS_FINISHED))
            val taskTime = cursor.getString(cursor.getColumnIndex(TASK_TIME))
            val id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID))
            val overDueChecking = cursor.getString(cursor.getColumnIndex(OVER_DUE_CHECKING))
            result = ToDoItem(taskDesc, taskEndDate, taskCat, taskRepeat, taskIsFinished, taskTime, id, overDueChecking )
            Log.e("Desc", result.taskDesc)

        }
        cursor.close()
        if (result != null) {
            return result
        }
        throw NullPointerException()
    }
}
