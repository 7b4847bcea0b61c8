/*
 * Binds the settings screen's two switches to flags in the default preferences, one key per
 * switch, through bindSwitchToKey.
 */
package com.example.todolist.acivities

import android.os.Bundle
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

import com.ahmed.todolist.R
import com.example.todolist.constants.Constants
import com.example.todolist.pref.PreferenceHelper

import kotlinx.android.synthetic.main.activity_settings.*

/**
 * Each switch mirrors whether its key is present in the default preferences; only presence is
 * read elsewhere, so on stores the key and off removes it.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        bindSwitchToKey(switchVibration, Constants.VIBRATION_ENABLED)
        bindSwitchToKey(switchAds, Constants.ADS_ENABLED)
    }

    private fun bindSwitchToKey(switch: CompoundButton, key: String) {
        // Each binding gets the same default preferences file that PreferenceHelper returns
        // everywhere else.
        val pref = PreferenceHelper.defaultPreference(this)
        // Set before the listener, so showing the saved state writes nothing.
        switch.isChecked = pref.contains(key)
        switch.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // apply writes to disk asynchronously, but the in-memory preferences change at
                // once, so a later contains sees the key.
                pref.edit().putString(key, key).apply()
            } else {
                pref.edit().remove(key).apply()
            }
        }
    }
}
