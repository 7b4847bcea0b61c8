/*
 * Shows to-do tasks in a RecyclerView and lets the user search, tick off and open them. The filter
 * reloads every task from DBOpenHelper on a worker thread, keeps those whose description contains
 * the query, and swaps the result into items on the main thread. The query stays in charString so
 * each VH.bind can highlight it. Binding also writes checkbox changes straight to the database and
 * turns a row tap into an edit screen that receives the task as JSON.
 */
package com.example.todolist.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ahmed.todolist.R
import com.example.todolist.acivities.AddNewTaskActivity
import com.example.todolist.constants.Constants
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.sugar_models.ToDoItem
import com.github.florent37.viewtooltip.ViewTooltip
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaychang.st.SimpleText
import kotlinx.android.synthetic.main.row_item.view.*

import java.lang.reflect.Type

/**
 * items is the list on screen and is replaced by each filter result; deletionMode is handed to
 * every bind call.
 */
class SimpleAdapter(
    private val context: Context,
    var items: MutableList<ToDoItem>,
    private var deletionMode: Boolean
) :
    RecyclerView.Adapter<SimpleAdapter.VH>(), Filterable {
    /**
     * The latest filter result, built on the filter's worker thread; publishResults makes it items.
     */
    var searchList: MutableList<ToDoItem>? = items
    /**
     * Last query seen by performFiltering, written on the filter's worker thread and read by
     * onBindViewHolder; empty means no highlighting.
     */
    var charString = ""
    var delMode : Boolean = deletionMode
    val TAG = SimpleAdapter::class.java.simpleName

    /**
     * Inflates row_item for each row; bind replaces every listener, since a recycled holder still
     * carries the ones set for its previous task.
     */
    class VH(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_item, parent, false)
    ) {

        /**
         * Sets the checkbox state before attaching its change listener, so restoring a row's state
         * on bind does not write to the database.
         */
        fun bind(
            toDoItem: ToDoItem,
            charString: String,
            delMode: Boolean
        ) {
            itemView.tvDesc.text = toDoItem.taskDesc
            itemView.tvDate.text = toDoItem.taskEndDate
            // This colour is kept only for a task with no end date; the branches below override it
            // for dated tasks.
            itemView.tvDate.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
            // The description and the query are both HTML-encoded before the replace so they still
            // match, e.g. a query "a&b" becomes "a&amp;b" on both sides.
            if (charString.isNotEmpty()) {
                // Highlight the search term inside the description
                val replace = "<font color='red'>${TextUtils.htmlEncode(charString)}</font>"
                // This replace is case-sensitive, while the filter below ignores case: a search
                // for "milk" lists "Milk" but colours only an exact "milk". The description is
                // encoded, so its own < > & show as typed.
                val text = TextUtils.htmlEncode(itemView.tvDesc.text.toString()).replace(TextUtils.htmlEncode(charString), replace)
                itemView.tvDesc.text = SimpleText.from(itemView.tvDesc.text)
                    .allStartWith(charString)
                    .bold()
                itemView.tvDesc.text = Html.fromHtml(text)

            }

            // The listener of the task this holder showed before must not see the new state.
            itemView.cbIsFinished.setOnCheckedChangeListener(null)
            // A task counts as finished only when taskCat equals Constants.FINISHED; any other
            // category leaves the box clear.
            itemView.cbIsFinished.isChecked = toDoItem.taskCat == Constants.FINISHED

            if (position == 0) {
                Log.e("hhh", "$position")
                ViewTooltip
                    .on(itemView.cbIsFinished)
                    .autoHide(true, 4000)
                    .corner(30)
                    .arrowSourceMargin(0)
                    .arrowTargetMargin(0)
                    .padding(40, 40, 40, 40)
                    .position(ViewTooltip.Position.RIGHT)
                    .clickToHide(true)
                    .textSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                    .animation(ViewTooltip.FadeTooltipAnimation(500))
                    .onDisplay { view -> }
                    .onHide { view -> }
                    .text(itemView.context.getString(R.string.set_as_finished))
            }


            itemView.tvDate.isVisible = true
            if (toDoItem.taskEndDate.isEmpty()) {
                itemView.tvDate.text = itemView.context.getString(R.string.no_date)
                Log.e("No Date", "No Date")
            } else {
                Log.e("Date Exist", "Date Exist")
                if (toDoItem.overDueOrNot == Constants.OVER_DUE) {
                    itemView.tvDate.setTextColor(Color.RED)
                    // Appends to the date set at the top of bind, e.g. an end date D shows as "D
                    // -  OverDue" in red.
                    itemView.tvDate.text = (itemView.tvDate.text as String) + "  -  " + "OverDue"
                } else {
                    itemView.tvDate.setTextColor(Color.BLACK)
                    itemView.tvDate.text = toDoItem.taskEndDate
                }
            }



            itemView.cbIsFinished.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                    if (checked) {
                        toDoItem.taskCat = Constants.FINISHED
                        // Finishing clears the overdue flag; unticking below does not set it back.
                        toDoItem.overDueOrNot = Constants.NON_OVER_DUE
                        DBOpenHelper(itemView.context, null).updateTask(toDoItem)
                    } else {
                        val stringArray =
                            itemView.context.resources.getStringArray(R.array.array_spinner_cats)
                        // Unticking moves the task to the first category in array_spinner_cats,
                        // whatever category it had before it was finished.
                        toDoItem.taskCat = stringArray.first()
                        DBOpenHelper(itemView.context, null).updateTask(toDoItem)
                    }
                }
            })

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val gson = Gson()
                    val type: Type = object : TypeToken<ToDoItem>() {}.type
                    // Opens the tapped row's own task.
                    val json = gson.toJson(toDoItem, type)
                    val editIntent = Intent(itemView.context, AddNewTaskActivity::class.java)
                    // AddNewTaskActivity receives the task as a JSON string under
                    // CONST_KEY_TO_DO_ITEM.
                    editIntent.putExtra(Constants.CONST_KEY_TO_DO_ITEM, json)
                    itemView.context.startActivity(editIntent)
                }
            })

            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    // Returning true consumes the long press, so it does not also fire the click
                    // that opens the editor.
                    return true

                }
            })
        }
    }


    override fun getFilter(): Filter {

        return object : Filter() {
            /**
             * Runs off the main thread and stores the query in charString, so rows bound
             * afterwards highlight it.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                charString = charSequence.toString()
                // Every query reloads all tasks from the database, newest first, because items may
                // already hold an earlier filtered result.
                val allTasks = DBOpenHelper(context, null).allTasks.asReversed()
                searchList = if (charString.isEmpty()) {
                    Log.e("empty", "empty")
                    allTasks
                } else {
                    Log.e("not empty", "not empty")
                    val filteredList = java.util.ArrayList<ToDoItem>()
                    for (itemDesc in allTasks) {
                        // Matching is a case-insensitive substring test on the description only,
                        // e.g. "MILK" keeps "Buy milk".
                        if (itemDesc.taskDesc.toLowerCase()
                                .contains(charString.toLowerCase())
                        ) {
                            filteredList.add(itemDesc)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = searchList
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Runs on the main thread; items becomes the filtered list itself, so addItem and
                // removeAt then change that list.
                items = filterResults.values as MutableList<ToDoItem>
                notifyDataSetChanged()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(parent)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position], charString, deletionMode)
    }

    /**
     * items, not searchList, since the filter's worker thread replaces searchList before
     * publishResults replaces items on the main thread.
     */
    override fun getItemCount() = items.size

    fun addItem(toDoItem: ToDoItem) {
        items.add(toDoItem)
        // The count is items' size, so it already includes the new task at the last index.
        notifyItemInserted(items.size - 1)
    }

    fun removeAt(position: Int) {

        // position must be a valid index in the current items, which after a search is the
        // filtered list.
        items.removeAt(position)
        notifyItemRemoved(position)
    }


}

/**
 * Shows taskCat as a short toast and always returns true.
 */
private fun showToast(
    taskCat:String,
    context: Context
):Boolean
{
    Toast.makeText(context,taskCat , Toast.LENGTH_SHORT).show()
    return true
}
