/*
 * Holds the app's shared string values, such as intent extra and preference keys, date and time
 * patterns, day labels and the status values written into tasks.
 */
package com.example.todolist.constants;

public class Constants {

    public static final String WELCOME_MESSAGE = "wolcome_message";
    public static final String FORMAT_DATE = "MM/dd/yyyy";
    /**
     * hh is the 12-hour clock hour and aa the AM/PM marker, so 17:05 formats as 05-05 PM.
     */
    public static final String FORMAT_TIME = "hh-mm aa";

    /**
     * Plain labels: the system resources that a class's static fields can reach hold none of the
     * app's strings.
     */
    public static final String YESTER_DAY=  "Yesterday";

    public static final String TODAY=  "Today";

    public static final String TOMORROW=  "Tomorrow";


    public static final String FIX_BUG_OF_INDEX_MINUS_ONE = "FIX_BUG_OF_INDEX_MINUS_ONE";

    public static final String STARTED_BEFORE_FOR_TOGGLE_VIEWS = "STARTED_BEFORE_FOR_TOGGLE_VIEWS";

    public static final String CONST_KEY_TO_DO_ITEM = "CONST_KEY_TO_DO_ITEM";

    //status of on going task
    public static final String STARTED_BEFORE = "STARTED_BEFORE_BY_USER";
    public static final String OVER_DUE= "OVER_DUE_TASK";
    public static final String NON_OVER_DUE= "NON_OVER_DUE ";
    public static final String FINISHED= "FINISHED";

    /**
     * Used both as the intent extra name and as the preferences key under which the service keeps
     * a task's JSON.
     */
    public static final String TODOITEM = "TODOITEM";

    public static final String VIBRATION_ENABLED = "VIBRATION_ENABLED";

    public static final String CLIP_BOARD_PREV_DATA = "CLIP_BOARD_PREV_DATA";
    public static final String ADS_ENABLED = "ADS_ENABLED";
}
