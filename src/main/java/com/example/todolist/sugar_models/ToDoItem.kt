/*
 * Sugar ORM entity stored in the TasksTable table, holding one task's text, date, time, category
 * and status as strings. The secondary constructors fill subsets of the fields and leave the rest
 * at the defaults declared below.
 */
package com.example.todolist.sugar_models

import android.app.PendingIntent

import com.example.todolist.constants.Constants
import com.orm.dsl.Table

@Table(name = "TasksTable")
class ToDoItem() {
    @JvmField var taskDesc: String = ""
    @JvmField var taskEndDate: String = ""
    @JvmField var taskTime: String = ""
    var taskCat: String = ""
    var repeat: String = ""
    /**
     * Kept as a string, so checks compare against the text "false" rather than a Boolean.
     */
    var isFinished: String = "false"
    var overDueOrNot: String = Constants.NON_OVER_DUE
    /**
     * Serves as the request code of the task's alarm PendingIntent, so tasks that share an id also
     * share one alarm.
     */
    var taskId: Int = 0
    var pendingInt: PendingIntent? = null

    constructor(taskId: Int) : this() {
        this.taskId = taskId
    }

    constructor(taskDesc: String, taskEndDate: String, taskCat: String, repeat: String) : this() {
        this.taskDesc = taskDesc
        this.taskEndDate = taskEndDate
        this.taskCat = taskCat
        this.repeat = repeat
    }

    constructor(taskDesc: String,taskEndDate : String,taskCat : String,repeat : String,isFinished : String,taskTime: String,taskId: Int,overDueOrNot: String) : this() {
        this.taskDesc = taskDesc
        this.taskEndDate = taskEndDate
        this.taskCat = taskCat
        this.repeat = repeat
        this.isFinished = isFinished
        this.taskTime = taskTime
        this.taskId = taskId
        this.overDueOrNot = overDueOrNot
    }
}
