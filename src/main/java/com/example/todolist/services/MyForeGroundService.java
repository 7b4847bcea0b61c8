package com.example.todolist.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ahmed.todolist.R;
import com.example.todolist.acivities.AddNewTaskActivity;
import com.example.todolist.constants.Constants;
import com.example.todolist.db_helper.DBOpenHelper;
import com.example.todolist.events.MessageEvent;
import com.example.todolist.receivers.AlarmBroadcastReceiver;
import com.example.todolist.sugar_models.ToDoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

public class MyForeGroundService extends Service {

    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_EDIT_TASK = "ACTION_EDIT_TASK";
    public static final String ACTION_SET_AS_FINISHED = "ACTION_SET_AS_FINISHED";
    // How long a shown reminder waits for FINISH before its task is saved as over due.
    public static final long OVER_DUE_DELAY_MS = 60 * 1000;

    SharedPreferences sharedPreferences;
    /**
     * Both are set in onCreate and reused by every onStartCommand call.
     */
    SharedPreferences.Editor editor;

    Gson gson = new Gson();
    Type type = new TypeToken<ToDoItem>() {
    }.getType();

    /**
     * The task the service currently shows; only onStartCommand sets it, and the notification,
     * both actions and the runnable read it.
     */
    ToDoItem toDoItem;

    public MyForeGroundService() {
    }

    /**
     * Throwing here means the service can only be started with intents, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before the first onStartCommand, which needs both the preferences and the
        // editor.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The task is reloaded when none is held yet or when a new one is sent, so a notification
        // action, which carries no extra, keeps the current task.
        if (intent != null && (toDoItem == null || intent.hasExtra(Constants.TODOITEM))) {
            Log.e("Commit", "Not exist");

            // The JSON of each alarm's task is stored in preferences and read back from there
            // before parsing, so EDIT and FINISH, which carry none, find it after a restart.
            if (intent.hasExtra(Constants.TODOITEM)) editor.putString(Constants.TODOITEM, intent.getStringExtra(Constants.TODOITEM));
            editor.apply();
            editor.commit();

            toDoItem = gson.fromJson(sharedPreferences.getString(Constants.TODOITEM, ""), type);


        }

        if (intent != null) {
            String action = intent.getAction();


            // An action that matches no case falls through the switch and does nothing.
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    startForegroundService();

                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();

                    break;

                case ACTION_EDIT_TASK:
                    Intent editIntent = new Intent(MyForeGroundService.this, AddNewTaskActivity.class);
                    // The task is handed to the editor as JSON under CONST_KEY_TO_DO_ITEM,
                    // serialized with the same Gson type used to parse it.
                    editIntent.putExtra(Constants.CONST_KEY_TO_DO_ITEM, gson.toJson(toDoItem, type));
                    // An activity started from a service has no task of its own to join, so
                    // NEW_TASK is required.
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(editIntent);

                    stopForegroundService();
                    // The edit saves the task, so the old copy must not be written back as over due.
                    handler.removeCallbacks(runnable);

                    break;

                case ACTION_SET_AS_FINISHED:
                    // Both fields get FINISHED; the runnable compares isFinished() with this
                    // value, so if it still fires it leaves the task alone.
                    toDoItem.setTaskCat(Constants.FINISHED);
                    toDoItem.setFinished(Constants.FINISHED);

                    new DBOpenHelper(this, null).updateTask(toDoItem);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // AlarmManager.cancel drops alarms whose intent matches, so rebuilding the
                    // same alarm PendingIntent for this task lets it find the scheduled one.
                    toDoItem.setPendingInt(AlarmBroadcastReceiver.alarmPendingIntent(this, toDoItem));
                    alarmManager.cancel(toDoItem.getPendingInt());

                    Toast.makeText(this, "Added To Finished Tasks", Toast.LENGTH_SHORT).show();
                    stopForegroundService();

                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    break;



            }

        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Created with the service, so the runnable runs on the thread that constructed the service.
     */
    Handler handler = new Handler();
    // Marks the task as over due if it has not been finished yet.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {


            if (!toDoItem.isFinished().equals(Constants.FINISHED)) {
                Toast.makeText(MyForeGroundService.this, "Over Due Task", Toast.LENGTH_SHORT).show();
                toDoItem.setOverDueOrNot(Constants.OVER_DUE);

                new DBOpenHelper(MyForeGroundService.this, null).updateTask(toDoItem);

                // MessageEvent carries the updated task to EventBus subscribers so they can show
                // its new state.
                EventBus.getDefault().post(new MessageEvent(toDoItem));

                // Only an unfinished task stops the service here; FINISH and EDIT stop it
                // themselves.
                stopForegroundService();


            }


        }
    };


    private void startForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Start foreground service.");

        // Create notification default intent.
        Intent intent = new Intent();
        // This intent names no target and serves only as the full-screen intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


        // Create notification builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        // For a taskTime of 09-05 PM, the title reads "Task at 09-05 PM " followed by taskEndDate.
        notificationStyle.setBigContentTitle("Task at " + toDoItem.taskTime + " " + toDoItem.taskEndDate);
        notificationStyle.bigText(toDoItem.taskDesc);

        builder.setStyle(notificationStyle);
        builder.setWhen(System.currentTimeMillis());

        builder.setSmallIcon(R.mipmap.task);
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.task);
        builder.setLargeIcon(largeIconBitmap);

        Notification notification = null;

        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        builder.setFullScreenIntent(pendingIntent, true);
        builder.setOngoing(true);
        builder.setAutoCancel(true);


        // Add Edit action to the notification.
        Intent editIntent = new Intent(this, MyForeGroundService.class);
        editIntent.setAction(ACTION_EDIT_TASK);
        PendingIntent pendingEditIntent = PendingIntent.getService(this, 0,
                editIntent, 0);
        NotificationCompat.Action editAction = new NotificationCompat.Action(R.drawable.edit,
                "EDIT", pendingEditIntent);
        builder.addAction(editAction);


        // Add Set As Finished action to the notification.
        Intent finishedIntent = new Intent(this, MyForeGroundService.class);
        finishedIntent.setAction(ACTION_SET_AS_FINISHED);
        // Request code 0 is shared with EDIT, but the two intents differ by action, so Android
        // keeps them as separate PendingIntents.
        PendingIntent pendingFinishedIntent = PendingIntent.getService(this, 0,
                finishedIntent, 0);
        NotificationCompat.Action finishAction = new NotificationCompat.Action(R.drawable.finished,
                "FINISH", pendingFinishedIntent);
        builder.addAction(finishAction);


        notification = builder.build();

        // Start foreground service.
        startForeground(1, notification);
        // A later alarm's task gets its own full delay.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, OVER_DUE_DELAY_MS);

    }

    /**
     * Removes the notification and ends the service; the next start command creates a fresh
     * instance that reloads the task from preferences.
     */
    private void stopForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");

        // Stop foreground service and remove the notification.
        stopForeground(true);

        // Stop the foreground service.
        stopSelf();
    }

}
