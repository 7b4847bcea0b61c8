package com.example.todolist.acivities

import android.content.Intent
import android.os.Vibrator
import android.preference.PreferenceManager
import com.ahmed.todolist.R
import com.example.todolist.receivers.AlarmBroadcastReceiver
import com.example.todolist.sugar_models.ToDoItem
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_settings.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val pref = PreferenceManager.getDefaultSharedPreferences(ctx)

    @Test
    fun settingsMenuItemOpensSettings() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            shadowOf(c.get()).clickMenuItem(R.id.action_settings)
            assertEquals(SettingsActivity::class.java.name, shadowOf(ctx).nextStartedActivity.component!!.className)
        } finally { c.pause().stop().destroy() }
    }

    @Test
    fun switchesShowPutAndRemoveTheirKeys() {
        pref.edit().putString("VIBRATION_ENABLED", "x").commit()
        val c = Robolectric.buildActivity(SettingsActivity::class.java).setup(); val a = c.get()
        assertTrue(a.switchVibration.isChecked)
        assertFalse(a.switchAds.isChecked)
        a.switchAds.performClick()
        a.switchVibration.performClick()
        assertTrue(pref.contains("ADS_ENABLED"))
        assertFalse(pref.contains("VIBRATION_ENABLED"))
        a.switchAds.performClick()
        assertFalse(pref.contains("ADS_ENABLED"))
        c.destroy()
    }

    @Test
    fun alarmVibratesOnlyWithVibrationEnabled() {
        val v = shadowOf(ctx.getSystemService(Vibrator::class.java))
        val alarm = Intent().putExtra("TODOITEM", Gson().toJson(ToDoItem("Call mom", "", "", "")))
        AlarmBroadcastReceiver().onReceive(ctx, alarm)
        assertFalse(v.isVibrating)
        pref.edit().putString("VIBRATION_ENABLED", "VIBRATION_ENABLED").commit()
        AlarmBroadcastReceiver().onReceive(ctx, alarm)
        assertTrue(v.isVibrating)
        assertEquals(2000L, v.milliseconds)
    }
}
