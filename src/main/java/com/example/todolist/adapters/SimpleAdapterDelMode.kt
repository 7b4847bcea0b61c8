/*
 * Shows to-do tasks in a RecyclerView list and filters them by description text. getFilter reads
 * every task from DBOpenHelper, keeps those whose description contains the query ignoring case,
 * stores the query in charString and swaps the result into items, which binding and the item count
 * read. VH.bind fills one row: it highlights the query in red, colors the due date by overdue
 * state, saves checkbox changes to the database and picks the row background from the position
 * strings in selectedItemsByLongClick. addItem and removeAt change items directly and notify only
 * the affected row.
 */
package com.example.todolist.adapters

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ahmed.todolist.R
import com.example.todolist.constants.Constants
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.sugar_models.ToDoItem
import com.github.florent37.viewtooltip.ViewTooltip
import com.jaychang.st.SimpleText

import kotlinx.android.synthetic.main.row_item.view.*

class SimpleAdapterDelMode(
    private val context: Context,
    var items: MutableList<ToDoItem>,
    private var selectedItemsByLongClick: ArrayList<String>,
) : RecyclerView.Adapter<SimpleAdapterDelMode.VH>(), Filterable {

    var delMode: Boolean = false
    // Last query given to the filter; performFiltering writes it and every bind reads it, so rows
    // highlight the current query. It stays empty until a filter runs.
    var charString: String = ""
    // The latest filter result, built on the filter's worker thread; publishResults makes it items.
    var searchList: List<ToDoItem>? = items
    val TAG = SimpleAdapterDelMode::class.java.simpleName

    override fun getFilter(): Filter {

        return object : Filter() {
            /**
             * Runs on the filter's worker thread; an empty query reloads the full task list rather
             * than keeping the previous result.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                charString =charSequence.toString()

                if (charString.isEmpty()) {

                    searchList = DBOpenHelper(context,null).allTasks.asReversed()

                    Log.e("empty", "empty")
                } else {
                    Log.e("not empty", "not empty")

                    val filteredList: MutableList<ToDoItem> = ArrayList()

                    // Searches every task, newest first, since items may hold an earlier result.
                    for (row in DBOpenHelper(context,null).allTasks.asReversed()) {

                        // Case-insensitive substring test: the query "Milk" matches a task "buy
                        // milk" but not "buy bread".
                        if (row.taskDesc.toLowerCase()
                                .contains(charString.toLowerCase())
                        ) {
                            filteredList.add(row)
                        }
                    }


                    searchList = filteredList
                }


                val filterResults = FilterResults()
                filterResults.values = searchList

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast assumes values holds the list set in performFiltering; the whole list
                // is redrawn because rows may have been added, dropped or reordered.
                items = filterResults.values as MutableList<ToDoItem>
                notifyDataSetChanged()
            }

          }
      }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =

        VH(parent)


    override fun onBindViewHolder(holder: VH, position: Int) {

        // Passes the current query and selection list, so each rebind redraws highlighting and
        // background from them.
        holder.bind(items[position],charString,selectedItemsByLongClick)

    }


    // items, not searchList, which the worker thread replaces before items is.
    override fun getItemCount() = items.size
    // Appends at the end and announces only that last index, so the rest of the list is not
    // rebound.
    fun addItem(
        item: ToDoItem
    ) {

        items.add(item)
        notifyItemInserted(items.size - 1)
    }
    // Throws if position is outside items; only the removed row is announced, and later rows shift
    // up by one.
    fun removeAt(
        position: Int
    ) {
        items.removeAt(position)

        notifyItemRemoved(position)
    }




    // Inflates row_item without attaching it, since RecyclerView attaches the view itself.
    class VH(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item, parent, false)
        ) {
        /**
         * Per-holder copy of the row's selection look; bind resets it from
         * selectedItemsByLongClick each time, so a tap's toggle lasts only until the row is
         * rebound.
         */
        var unselected=true
        fun bind(item: ToDoItem, charString: String, selectedItemsByLongClick: ArrayList<String>) {

            itemView.tvDesc.text = item.taskDesc
            itemView.tvDate.text = item.taskEndDate
            // Default date color; rows with no end date keep it, since only the dated branches
            // below change the color.
            itemView.tvDate.setTextColor(
                ContextCompat.getColor(itemView.context, R.color.colorPrimary)
            )





                //colors the search view
                if (charString.isNotEmpty()) {
                    // Replacement text: the query is HTML-encoded, so "a&b" becomes "a&amp;b",
                    // then escaped so a "$" or "\" in it is inserted literally rather than read as
                    // a group reference.
                    val value = "<font color='red'>${Regex.escapeReplacement(TextUtils.htmlEncode(charString))}</font>"
                    // Literal, case-sensitive match: "a.b" matches only "a.b", not "axb". The
                    // description is encoded, so its own < > & show as typed.
                    val newString = Regex.escape(TextUtils.htmlEncode(charString)).toRegex().replace(TextUtils.htmlEncode(itemView.tvDesc.text.toString()), value)

                    itemView.tvDesc.text = SimpleText.from(itemView.tvDesc.text).allStartWith(charString).bold()

                    itemView.tvDesc.text = Html.fromHtml(newString)

                }








                // Checked only when the category is exactly "FINISHED". The listener of the task
                // this holder showed before must not see the new state.
                itemView.cbIsFinished.setOnCheckedChangeListener(null)
                itemView.cbIsFinished.isChecked = item.taskCat == Constants.FINISHED

                // position is the holder's adapter position at bind time, so this builder runs
                // only for the first row.
                if (position == 0) {
                    Log.e("hhh", position.toString())
                    ViewTooltip
                        .on(itemView.cbIsFinished)
                        .autoHide(true, 4000)
                        .corner(30)
                        .arrowSourceMargin(0)
                        .arrowTargetMargin(0)
                        .padding(40,40,40,40)
                        .position(ViewTooltip.Position.RIGHT)
                        .clickToHide(true)
                        .textSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        .animation(ViewTooltip.FadeTooltipAnimation(500))
                        .onDisplay { }
                        .onHide { }
                        .text(itemView.context.getString(R.string.set_as_finished))
                }




                    itemView.tvDate.visibility = View.VISIBLE


                    // An empty end date shows the no_date string instead of a blank date.
                    if (item.taskEndDate.isEmpty()) {
                        itemView.tvDate.text = itemView.context.getString(R.string.no_date)
                        Log.e("No Date", "No Date")

                    } else {
                        Log.e("Date Exist", "Date Exist")

                        // An overdue row appends "  -  OverDue" to the date set above and turns
                        // red, so a date D shows as "D  -  OverDue"; other dated rows show the
                        // plain date in black.
                        if (item.overDueOrNot == Constants.OVER_DUE) {
                            itemView.tvDate.setTextColor(Color.RED)
                            itemView.tvDate.text = (itemView.tvDate.text as String) + "  -  " + "OverDue"
                        } else {
                            itemView.tvDate.setTextColor(Color.BLACK)
                            itemView.tvDate.text = item.taskEndDate
                        }
                    }


                    // Checking marks the task FINISHED and not overdue; unchecking puts it in the
                    // first category of array_spinner_cats but leaves the overdue field as it is.
                    // Each change is saved at once with updateTask.
                    itemView.cbIsFinished.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            item.taskCat = Constants.FINISHED
                            item.overDueOrNot = Constants.NON_OVER_DUE
                            DBOpenHelper(itemView.context,null).updateTask(item)

                        } else {
                            item.taskCat = (
                                itemView.context.resources.getStringArray(R.array.array_spinner_cats).first()
                            )
                            DBOpenHelper(itemView.context,null).updateTask(item)

                        }

                    }


                // A selected row shows bg_selected, and the flag's next tap deselects it.
                unselected = !selectedItemsByLongClick.contains(position.toString())
                // Selection is keyed by the row's position as a string, such as "3", not by the
                // task, so it stays with the list slot after filtering or removal.
                itemView.rl.background = itemView.context.getDrawable(if (unselected) R.drawable.bg_un_selected else R.drawable.bg_selected)

                itemView.ll.setOnClickListener {


                    // A tap also toggles the row in MainActivity's selection, so the look follows
                    // it.
                    if (unselected){
                        itemView.rl.background= itemView.context.getDrawable(R.drawable.bg_selected)
                        // Flips only this holder's flag; the code here does not change
                        // selectedItemsByLongClick.
                        unselected=!unselected
                    }
                    else{
                        itemView.rl.background= itemView.context.getDrawable(R.drawable.bg_un_selected)
                        unselected=!unselected
                    }
                }


        }


    }

}
