/*
 * Exercises MainActivity's selection mode, sharing, search and category filter under Robolectric.
 * It touches rows with synthetic MotionEvents and reads results from both the database and the
 * laid-out rows. Each test first calls start, which boots the activity once, seeds tasks and
 * lists, and then starts the screen under test. rows and lit force a layout before reading
 * children, and waitRows polls until a filter's result reaches the screen.
 */
package com.example.todolist.acivities

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewConfiguration
import android.widget.ImageButton
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.recyclerview.widget.ItemTouchHelper
import com.ahmed.todolist.R
import com.example.todolist.adapters.SimpleAdapterDelMode
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.models.UserList
import com.example.todolist.sugar_models.ToDoItem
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
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivitySelectionTest {
    private var c: ActivityController<MainActivity>? = null
    /**
     * Fails with a null assertion if read before start.
     */
    private val a get() = c!!.get()
    /**
     * Returns a new helper on every read, and all of them use the application's one database.
     */
    private val db get() = DBOpenHelper(RuntimeEnvironment.getApplication(), null)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts once (hidden row), saves tasks "desc" or "desc:cat" and lists, then starts the screen. */
    private fun start(vararg tasks: String, lists: List<String> = listOf()) {
        // The first full lifecycle leaves the hidden row in place, so seeded tasks get ids
        // starting from 2.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // "w1:Work" gives description w1 and category Work. Without a colon the category is empty,
        // and the remaining two fields are always empty.
        tasks.forEach { val t = it.split(":"); db.addNewTask(ToDoItem(t[0], "", t.getOrElse(1) { "" }, "")) }
        lists.forEach { db.addNewListName(UserList(it)) }
        // The screen under test starts only after seeding, so it loads these rows.
        c = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /**
     * Tears down the screen under test; the first boot in start has already destroyed itself.
     */
    @After fun end() { c?.pause()?.stop()?.destroy() }

    private fun rows(): List<String> {
        val rv = a.recyclerView
        // Without a measured size the RecyclerView lays out no children. 1080 by 1920 leaves room
        // for every seeded row.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.children.map { it.tvDesc.text.toString() }.toList()
    }

    /** Waits for the background filter to publish. */
    private fun waitRows(vararg want: String) {
        // Makes up to 101 tries about 20 ms apart, roughly two seconds in all, and then the final
        // assert reports any mismatch.
        for (i in 0..100) { idle(); if (rows() == want.toList()) break; Thread.sleep(20) }
        assertEquals(want.toList(), rows())
    }

    private fun touch(pos: Int, long: Boolean = false) {
        // Lays out first, so the view holder for pos exists and its bounds are set.
        rows()
        val rv = a.recyclerView
        val v = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        val y = (v.top + v.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        // Both events share down time t and hit x 50 at the row's vertical middle.
        fun ev(action: Int) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 50f, y, 0)
        rv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN))
        // Moving the clock past the long-press timeout lets the posted long-press callback fire
        // before UP.
        if (long) shadowOf(Looper.getMainLooper())
            .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        rv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP))
        idle()
    }

    private fun confirmDelete() {
        shadowOf(a).clickMenuItem(R.id.deleteTasks)
        // Confirms the dialog that the delete item opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun descs() = db.allTasks.map { it.taskDesc }

    /** Positions of the rows drawn with bg_selected. */
    private fun lit(): List<Int> {
        rows()
        val rv = a.recyclerView
        // A row counts as lit when its background GradientDrawable colour equals rowSelected. The
        // returned values are adapter positions, not child indexes.
        return (0 until rv.childCount).filter {
            (rv.getChildAt(it).rl.background as GradientDrawable).color!!.defaultColor == a.getColor(R.color.rowSelected)
        }.map { rv.getChildAdapterPosition(rv.getChildAt(it)) }
    }

    @Test
    fun longPressSelectsTapsToggleAndDeleteRemovesExactlyTheSelected() {
        start("a", "b", "c") // ids 2, 3, 4; shown c, b, a
        // Long-pressing position 2, task a, enters selection mode with a selected.
        touch(2, long = true)
        assertEquals(listOf(2), lit())
        val m = a.menu!!
        assertNotNull(a.toolbar.navigationIcon)
        // The title shows the number of selected rows.
        assertEquals("1", a.toolbar.title)
        // Selection mode swaps settings and search for delete and share.
        assertTrue(m.findItem(R.id.deleteTasks).isVisible && m.findItem(R.id.shareTasks).isVisible)
        assertFalse(m.findItem(R.id.action_settings).isVisible || m.findItem(R.id.action_search).isVisible)
        // In selection mode a tap toggles the row instead of opening the task.
        touch(0)
        touch(1)
        assertEquals("3", a.toolbar.title)
        touch(1) // deselects b
        assertEquals("2", a.toolbar.title)
        assertEquals(listOf(0, 2), lit())
        // The selection must survive a rebind of every row.
        a.recyclerView.adapter!!.notifyDataSetChanged() // rebinds every row, as scrolling does
        assertEquals(listOf(0, 2), lit())
        touch(2) // deselects the long-pressed a
        assertEquals(listOf(0), lit())
        // This is 100 ms after the last tap, well inside the double-tap timeout, yet the next tap
        // must still toggle a back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a quick second tap
        touch(2)
        assertEquals(listOf(0, 2), lit())
        // Deleting c and a leaves only b, in the table and on screen, and the toolbar returns to
        // the app name.
        confirmDelete()
        assertEquals(listOf("b"), descs())
        assertEquals(listOf("b"), rows())
        assertEquals(a.getString(R.string.app_name_root), a.toolbar.title)
    }

    @Test
    fun shareSendsSelectedDescriptionsThroughChooserAndBackIconLeaves() {
        start("a", "b") // shown b, a
        // Selects a first, then b.
        touch(1, long = true)
        touch(0)
        shadowOf(a).clickMenuItem(R.id.shareTasks)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Each description gets a leading dot and a trailing newline, and a comes before b.
        assertEquals(".a\n.b\n", send.getStringExtra(Intent.EXTRA_TEXT))

        // The navigation icon is the toolbar's ImageButton child, and tapping it leaves selection
        // mode.
        a.toolbar.children.first { it is ImageButton }.performClick()
        assertNull(a.toolbar.navigationIcon)
        assertEquals(a.getString(R.string.app_name_root), a.toolbar.title)
        assertFalse(a.menu!!.findItem(R.id.deleteTasks).isVisible)
        assertTrue(a.menu!!.findItem(R.id.action_search).isVisible)
    }

    @Test
    fun searchListsEveryMatchAnyCaseAndItsRowsActOnTheirOwnTask() {
        start("milk", "mint", "bread") // ids 2, 3, 4; shown bread, mint, milk
        val sv = a.menu!!.findItem(R.id.action_search).actionView as SearchView
        sv.isIconified = false
        // Matching is by substring: "mil" finds milk only.
        sv.setQuery("mil", false)
        waitRows("milk")
        sv.setQuery("mi", false)
        waitRows("mint", "milk")
        // An empty query brings back the full list in its original order.
        sv.setQuery("", false)
        waitRows("bread", "mint", "milk")
        // Upper-case "MI" still matches, so matching ignores case.
        sv.setQuery("MI", false)
        waitRows("mint", "milk")

        // Position 1 of the filtered list is milk. The opened task must come from the filtered
        // rows, not from position 1 of the full list.
        touch(1) // milk, where the whole list has mint
        val json = shadowOf(a).nextStartedActivity.getStringExtra("CONST_KEY_TO_DO_ITEM")
        assertEquals("milk", Gson().fromJson(json, ToDoItem::class.java).taskDesc)

        // A long press while filtered switches the adapter to SimpleAdapterDelMode, whose own
        // filter is then driven directly.
        touch(1, long = true)
        val del = a.recyclerView.adapter as SimpleAdapterDelMode
        del.filter.filter("mil")
        waitRows("milk")
        del.filter.filter("mi") // a shorter query finds again what the longer one left out
        waitRows("mint", "milk")
        confirmDelete()
        // Only milk was selected, so mint and bread remain, listed in id order.
        assertEquals(listOf("mint", "bread"), descs())
    }

    @Test
    fun categorySpinnerShowsOnlyThatCategoryAndSwipeDeletesItsRow() {
        // Tasks spread over three categories, plus one user list that the spinner appends.
        start("w1:Work", "p1:Personal", "g1:Groceries", "w2:Work", lists = listOf("Groceries"))
        val sp = a.spinnerCatFilter
        // Spinner entries are the built-in categories followed by the user lists.
        assertEquals(a.resources.getStringArray(R.array.array_spinner_cats).toList() + "Groceries",
            (0 until sp.count).map { sp.getItemAtPosition(it) })
        // Index 5, the appended Groceries entry, shows only g1.
        sp.setSelection(5)
        waitRows("g1")
        // Index 2 is expected to be Work, with its rows shown newest first.
        sp.setSelection(2)
        waitRows("w2", "w1")

        val rv = a.recyclerView
        // ItemTouchHelper registers itself as an item decoration. The last one is taken, and its
        // private callback is read by reflection.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().last()
        val cb = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Swiping position 1 of the filtered rows must delete w1, not the task at position 1 of
        // the full list.
        cb.onSwiped(rv.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT) // w1
        idle()
        assertEquals(listOf("p1", "g1", "w2"), descs())
        // The filter is applied again after the delete, so only w2 stays visible.
        waitRows("w2")
        sp.setSelection(0)
        // Index 0 shows every remaining task, newest first.
        waitRows("w2", "g1", "p1")
    }

    @Test
    fun deleteAllTasksAndDeleteAllUserListsEmptyTheirTables() {
        // Keeps one helper so the writes and the counts go through the same instance.
        val db = db
        repeat(2) { db.addNewTask(ToDoItem()); db.addNewListName(UserList("x$it")) }
        db.deleteAllTasks()
        db.deleteAllUserLists()
        // Raw cursors count every row, and use closes them.
        assertEquals(0, db.allQuery!!.use { it.count })
        assertEquals(0, db.getAllQueryLists()!!.use { it.count })
    }
}
