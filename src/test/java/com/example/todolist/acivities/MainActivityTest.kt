/*
 * Covers MainActivity's other flows under Robolectric. These include the empty layout and refresh,
 * quick add, row dates and the finished checkbox, swipe delete with undo, speech input, the
 * clipboard offer, incoming links, back handling, navigation from rows and buttons, and the ads
 * flag. Every started controller is kept in ctls and torn down after the test. rows forces a
 * layout before reading children, and the helpers reach the database through fresh DBOpenHelper
 * instances. Tasks written with add appear on screen only after a refresh.
 */
package com.example.todolist.acivities

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.*
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ahmed.todolist.R
import com.example.todolist.adapters.SimpleAdapter
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.pref.PreferenceHelper
import com.example.todolist.sugar_models.ToDoItem
import com.google.android.material.R.id.snackbar_action
import com.google.android.material.R.id.snackbar_text
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.row_item.view.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A test may start several screens, and close destroys each one.
     */
    private val ctls = ArrayList<ActivityController<MainActivity>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = DBOpenHelper(app, null)

    @After fun close() = ctls.forEach { it.pause().stop().destroy() }

    private fun start(i: Intent? = null): MainActivity {
        ctls += Robolectric.buildActivity(MainActivity::class.java, i).setup()
        idle()
        return ctls.last().get()
    }
    /**
     * With ms, the main looper's clock moves forward and delayed work due in that span runs.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
    /**
     * od sets overDueOrNot, and date is the end-date string.
     */
    private fun add(d: String, date: String = "", od: String = "") =
        db.addNewTask(ToDoItem(d, date, "", "").also { it.overDueOrNot = od })
    private fun rows(a: MainActivity): List<View> {
        idle()
        val r = a.recyclerView
        r.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        r.layout(0, 0, 1080, 1920)
        return (0 until r.childCount).map { r.getChildAt(it) }
    }
    private fun descs(a: MainActivity) = rows(a).map { it.tvDesc.text.toString() }
    private fun saved() = db.allTasks.map { it.taskDesc }
    /**
     * Takes the next started activity and checks that it is the add/edit screen.
     */
    private fun opened(): Intent = shadowOf(app).nextStartedActivity.also {
        assertEquals(AddNewTaskActivity::class.java.name, it.component!!.className)
    }

    @Test fun startEmptyLayoutThenPullToRefreshListsNewestFirst() {
        val a = start()
        assertEquals(a.getString(R.string.app_name_root), a.toolbar.title)
        assertTrue(a.imageButtonAddNewTask.isShown && a.imageButtonSpeechToText.isShown)
        assertFalse(a.recyclerView.isShown || a.fabAddNewTask.isShown)
        // Rows written outside the screen appear only after a refresh.
        add("a"); add("b")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(a.swipe_refresh_layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After a refresh through the layout's private listener, rows show newest first.
        assertEquals(listOf("b", "a"), descs(a))
        // Once tasks exist, the floating button replaces the empty-layout buttons.
        assertTrue(a.fabAddNewTask.isShown && !a.imageButtonAddNewTask.isShown)
        assertEquals(2, a.recyclerView.itemDecorationCount) // one divider and one swipe helper
    }

    @Test fun quickAddSavesTypedTaskAndClearsField() {
        val a = start()
        // The done icon starts hidden, and it is hidden again after saving clears the field.
        assertEquals(View.GONE, a.ivTaskDone.visibility)
        a.etEnterQuickTask.setText("milk")
        a.ivTaskDone.performClick()
        assertEquals(listOf("milk"), saved())
        assertEquals(listOf("milk"), descs(a))
        assertEquals("", a.etEnterQuickTask.text.toString())
        assertEquals(View.GONE, a.ivTaskDone.visibility)
    }

    @Test fun rowShowsDatesAndCheckboxSavesFinishedOrFirstCategory() {
        val a = start()
        // One task without a date, one with a future date, and one marked OVER_DUE_TASK.
        add("plain"); add("dated", "01/02/2030"); add("late", "01/02/2020", "OVER_DUE_TASK")
        a.onRefresh()
        val r = rows(a)
        assertEquals(listOf("late", "dated", "plain"), r.map { it.tvDesc.text.toString() })
        // An overdue row appends "  -  OverDue" to its date and turns it red, and a missing date
        // shows no_date.
        assertEquals(listOf("01/02/2020  -  OverDue", "01/02/2030", a.getString(R.string.no_date)),
            r.map { it.tvDate.text.toString() })
        assertEquals(Color.RED, r[0].tvDate.currentTextColor)
        assertNotEquals(Color.RED, r[1].tvDate.currentTextColor)
        // Checking r[2], plain, sets its category to FINISHED, and unchecking sets the first
        // built-in category.
        r[2].cbIsFinished.performClick()
        assertEquals("FINISHED", db.allTasks[0].taskCat)
        r[2].cbIsFinished.performClick()
        assertEquals(a.resources.getStringArray(R.array.array_spinner_cats)[0], db.allTasks[0].taskCat)
        // Left checked before the holder is reused.
        r[2].cbIsFinished.performClick()
        val rv = a.recyclerView
        (rv.adapter as SimpleAdapter).bindViewHolder(rv.getChildViewHolder(r[2]) as SimpleAdapter.VH, 0) // recycled for "late"
        assertEquals("FINISHED", db.allTasks[0].taskCat) // "plain" keeps its state
    }

    @Test fun swipeDeletesWithToastAndUndoSavesAgain() {
        val a = start()
        add("a"); add("b"); a.onRefresh()
        val rv = a.recyclerView
        fun swipe(vh: RecyclerView.ViewHolder) {
            val h = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.last { it is ItemTouchHelper }
            (ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(h)
                as ItemTouchHelper.Callback).onSwiped(vh, ItemTouchHelper.LEFT)
        }
        // A fresh holder has no adapter position, so the swipe must delete nothing.
        swipe(rv.adapter!!.createViewHolder(rv, 0)) // a row whose position is gone
        assertEquals(listOf("a", "b"), saved())
        swipe(rv.getChildViewHolder(rows(a)[0]))
        // A toast confirms the delete, the snackbar names the deleted task, and its action
        // restores b at the top.
        assertEquals(a.getString(R.string.task_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("a"), saved())
        assertEquals(listOf("a"), descs(a))
        assertTrue(a.findViewById<TextView>(snackbar_text)!!.text.endsWith(" b"))
        a.findViewById<View>(snackbar_action)!!.performClick()
        assertEquals(listOf("b", "a"), descs(a))
    }

    private fun answer(a: MainActivity, s: String) {
        // The speech request was started for a result, and answering it returns one recognized
        // string.
        val req = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, req.action)
        shadowOf(a).receiveResult(req, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(s)))
    }

    @Test fun spokenAnswerSavedInEmptyLayoutElseFillsQuickField() {
        val a = start()
        // From the empty layout the spoken text is saved as a task at once.
        a.imageButtonSpeechToText.performClick()
        answer(a, "eggs")
        assertEquals(listOf("eggs"), descs(a))
        // With tasks shown, the spoken text only fills the quick field and is not saved.
        a.ivTextToSpeech.performClick()
        answer(a, "tea")
        assertEquals("tea", a.etEnterQuickTask.text.toString())
        assertEquals(listOf("eggs"), saved())
    }

    @Test fun grantedRecordAudioListensAndResultFillsQuickField() {
        // A recognition service is registered so that SpeechRecognizer finds one.
        val cn = ComponentName("com.rec", "com.rec.Recognizer")
        shadowOf(app.packageManager).run {
            addServiceIfNotPresent(cn)
            addIntentFilterForService(cn, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
        val a = start()
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // 0 is PERMISSION_GRANTED. The grant starts listening, and the results go to the quick
        // field.
        a.onRequestPermissionsResult(MainActivity.RC_RECORD_AUDIO, arrayOf(RECORD_AUDIO), intArrayOf(0))
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("buy milk"))
        })
        assertEquals("buy milk", a.etEnterQuickTask.text.toString())
    }

    @Test fun clipboardTextOfferedOnceAndAddSavesIt() {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("", "call mom"))
        // Text on the clipboard at start is offered in a snackbar, whose action saves it as a
        // task.
        val a = start()
        assertEquals("call mom", a.findViewById<TextView>(snackbar_text)!!.text.toString())
        a.findViewById<View>(snackbar_action)!!.performClick()
        assertEquals(listOf("call mom"), descs(a))
        // A second start shows no offer for the same text.
        assertNull(start().findViewById<View>(snackbar_text))
    }

    @Test fun linkAndDynamicLinkShowWelcomeMessage() {
        // The message comes from the wolcome_message query parameter.
        val u = "https://todolist.example.com/?wolcome_message="
        start(Intent(Intent.ACTION_VIEW, Uri.parse(u + "Hello")))
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // A link without that parameter shows no dialog, so the count stays at 1.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://todolist.example.com/welcome")))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The same link, URL-encoded inside a link parameter, is unpacked and shows its message.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://todolist.example.com/?link=" + Uri.encode(u + "Hi"))))
        assertEquals("Hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test fun backClosesSearchThenSelectionThenExitsOnSecondPressWithin2s() {
        val a = start()
        add("a"); a.onRefresh()
        val row = rows(a)[0]
        a.searchView.isIconified = false
        // Back first closes an open search.
        a.onBackPressed()
        assertTrue(a.searchView.isIconified)
        val t = SystemClock.uptimeMillis()
        // A DOWN with no UP, held for a second, becomes a long press and enters selection mode.
        a.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, row.top + 5f, 0))
        idle(1000)
        assertEquals("1", a.toolbar.title)
        // Back then leaves selection mode.
        a.onBackPressed()
        assertEquals(a.getString(R.string.app_name_root), a.toolbar.title)
        // The first back press outside these modes only warns.
        a.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        // After 2.1 s the warning has expired, so this press warns again instead of exiting.
        idle(2100)
        a.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // A second press inside the window finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun rowTapOpensTaskAndFabAndAddButtonOpenEmptyScreen() {
        val a = start()
        // The add button opens the screen with no item, so that screen creates a new task.
        a.imageButtonAddNewTask.performClick()
        assertFalse(opened().hasExtra("CONST_KEY_TO_DO_ITEM"))
        add("milk"); a.onRefresh()
        rows(a)[0].performClick()
        val t = Gson().fromJson(opened().getStringExtra("CONST_KEY_TO_DO_ITEM"), ToDoItem::class.java)
        // The id is 2 because the hidden row holds the first id.
        assertEquals(2, t.taskId)
        assertEquals("milk", t.taskDesc)
        a.fabAddNewTask.performClick()
        // The fab's target is checked after a second of clock, which allows for a delayed start.
        idle(1000)
        assertFalse(opened().hasExtra("CONST_KEY_TO_DO_ITEM"))
    }

    @Test fun interstitialShownOnlyWithAdsEnabled() {
        start()
        // Without the flag no interstitial log appears.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        // Only the key's presence enables ads, so the value does not matter.
        PreferenceHelper.defaultPreference(app).edit().putString("ADS_ENABLED", "").commit()
        start()
        // Expects exactly one INFO entry under InterstitialAd, naming the configured unit id.
        val l = ShadowLog.getLogsForTag("InterstitialAd").single()
        assertEquals(Log.INFO, l.type)
        assertTrue(l.msg.contains(app.getString(R.string.ADMOB_INTERSTITIAL_UNIT_ID)))
    }
}
