/*
 * MainActivity is the main screen of a to-do list: it reads tasks through DBOpenHelper, shows them
 * in a RecyclerView, and lets the user add tasks by typing, by speech, from the clipboard or
 * through AddNewTaskActivity. Tasks can be removed by swiping, with an undo snackbar, or by
 * long-press selection, which swaps in SimpleAdapterDelMode and turns the menu into delete and
 * share actions. The selection state lives in numOfItemsLongSelected, selectedToDoItems and
 * selectedToDos, which onLong fills and normalModeForToolBar clears. refresh decides the empty or
 * filled layout and posts initRecyclerViewTasksHolders, which rebuilds the adapter from the
 * category spinner's filter. The menu field must be set by onCreateOptionsMenu before any
 * selection change, and EventBus delivery only runs between onStart and onStop.
 */
package com.example.todolist.acivities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.ButterKnife
import butterknife.OnClick

import com.ahmed.todolist.R
import com.crashlytics.android.Crashlytics
import com.example.todolist.adapters.SimpleAdapter
import com.example.todolist.adapters.SimpleAdapterDelMode
import com.example.todolist.callbacks.SwipeToDeleteCallback
import com.example.todolist.clip.ClipBoardMgr
import com.example.todolist.constants.Constants
import com.example.todolist.db_helper.DBOpenHelper
import com.example.todolist.events.MessageEvent
import com.example.todolist.interfaces.ClickListener
import com.example.todolist.listeners.RecyclerTouchListener
import com.example.todolist.pref.PreferenceHelper
import com.example.todolist.services.MyForeGroundService
import com.example.todolist.sugar_models.ToDoItem
import com.example.todolist.utils.Utils
import com.github.florent37.viewtooltip.ViewTooltip
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Locale
import java.util.Random

import net.gotev.speech.GoogleVoiceTypingDisabledException
import net.gotev.speech.Speech
import net.gotev.speech.SpeechDelegate
import net.gotev.speech.SpeechRecognitionNotAvailable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity serves as its own swipe-to-refresh listener, EasyPermissions callback, date-set
 * listener and click listener.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener,
DatePickerDialog.OnDateSetListener,
SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    /**
     * A denial goes straight back to requireRecordAudioPerm, which finds the permission still
     * missing and asks again with the rationale text.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        requireRecordAudioPerm()
    }

    /**
     * Once RECORD_AUDIO is granted, in-app listening starts and fills the quick-task field with
     * what is heard.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startSpeech()
    }

    /**
     * Holds the last normal-mode adapter built here. recyclerView.adapter can instead be a
     * SimpleAdapterDelMode or a spinner-built SimpleAdapter, so code that needs the rows on screen
     * reads recyclerView.adapter.
     */
    var simpleAdapter: SimpleAdapter? = null
    /**
     * onActivityResult matches this code to pick out the system recognizer's result from
     * askSpeechInput.
     */
    val REQ_CODE_SPEECH_INPUT = 101
    /**
     * Number of rows selected by long press. Any value above zero means selection mode, and the
     * tap handler, onRefresh and onBackPressed branch on it.
     */
    var numOfItemsLongSelected: Int = 0
    var menu : Menu? = null
    /**
     * Set by the first back press and reset by a runnable posted 2000 ms later, so only a second
     * press inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    val gson: Gson = Gson()

    val selectedToDoItems: ArrayList<String> = ArrayList()
    val selectedToDos: ArrayList<ToDoItem> = ArrayList()
    /**
     * Flipped on every normalModeForToolBar call.
     */
    var toggleToolbarMode: Boolean = true
    /**
     * Set in initVars during onCreate. randomHSVColor reads it, so that call must come after
     * onCreate.
     */
    private lateinit var mRandom: Random
    /**
     * Runs the delayed reload posted by the swipe listener built in initSwipeRefresh.
     */
    internal lateinit var mHandler: Handler
    internal lateinit var mRunnable: Runnable
    lateinit var searchView: SearchView
    var interstitialAd: InterstitialAd? = null
    /**
     * The swipe-to-delete helper currently attached to the list. It is detached before a new one
     * is attached, so repeated rebuilds leave one swipe handler.
     */
    private var swipeHelper: ItemTouchHelper? = null

    /**
     * While rows are selected, a pull only stops the spinner, so the selection adapter and its
     * highlights stay in place. Otherwise the whole screen reloads.
     */
    override fun onRefresh() {
        if (numOfItemsLongSelected > 0) {
            swipe_refresh_layout.isRefreshing = false
        } else {
            refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        Utils(this).setFullScreenMode()
        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))
        // Views from activity_main are reached through synthetic properties, so every call below
        // that touches a view must come after this line.
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        // startSpeech relies on this initialization through Speech.getInstance(), and onDestroy
        // shuts the instance down.
        Speech.init(this, packageName)
        setSupportActionBar(toolbar)
        initVars()
        initFab()
        initSwipeRefresh()
        // The spinner gets its adapter before any rebuild, because initRecyclerViewTasksHolders
        // reads its selected position and text.
        initSpinnerForShowingCategories()
        // The spinner shows until the posted rebuild in refresh sets isRefreshing back to false.
        swipe_refresh_layout.isRefreshing = true
        initClickListenerForRv()
        hideFabWhenScrolling()
        fixBug()
        enableTextToSpeech()
        setWatcherForEtQuickTask()
        saveSpeechDataAsTaskIntoDatabase()
        setListenersForCircularImageButtons()
    }

    /**
     * Receives the system recognizer's result started by askSpeechInput. Any other request code or
     * a cancelled result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_SPEECH_INPUT){
            if (resultCode == Activity.RESULT_OK && null != data){
                // EXTRA_RESULTS lists candidate transcriptions, and only the first is used. The !!
                // makes a RESULT_OK reply without that extra throw.
                val res : ArrayList<String> = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                // The circular empty-state buttons are visible only when there are no tasks. In
                // that case the spoken text, for example "buy milk", is saved at once as a task.
                // Otherwise it is placed in the quick-task field for the user to confirm with
                // ivTaskDone.
                if (imageButtonSpeechToText.visibility == View.VISIBLE){
                    DBOpenHelper(this@MainActivity, null).addNewTask(ToDoItem().also { it.taskDesc = res[0] })
                    refresh()
                }else{
                    etEnterQuickTask.text = Editable.Factory.getInstance()?.newEditable(res[0])
                }
            }
        }
    }

    /**
     * Launches the system recognizer with free-form language and the device's default language
     * tag, for example "en-US". If no activity can handle the intent, a toast is shown instead of
     * a crash.
     */
    fun askSpeechInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speak Now")
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT)
        }catch (a : ActivityNotFoundException){
            showToast("Speech recognition is not available on this device!")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Speech.getInstance().shutdown()
    }

    /**
     * The FAB is shown again here because its click handler hides it before opening
     * AddNewTaskActivity. EventBus registration is paired with unregister in onStop. Since refresh
     * also runs in onResume, returning to the screen reloads the list twice.
     */
    override fun onStart() {
        super.onStart()
        if (fabAddNewTask != null){
            if (!fabAddNewTask.isShown){
                fabAddNewTask.show()
            }
        }
        EventBus.getDefault().register(this)
        refresh()
        checkIfClipBoardHasData()
        // Removes focus from the quick-task field, so returning to the screen does not leave it
        // focused.
        etEnterQuickTask.clearFocus()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }
/**
 * Wires the two buttons that stand in for the list when there are no tasks. One opens
 * AddNewTaskActivity with the enter and exit animations, and the other starts the system
 * recognizer.
 */
private fun setListenersForCircularImageButtons(){
    imageButtonAddNewTask.setOnClickListener(object:View.OnClickListener{
        @SuppressLint("RestrictedApi")
        override fun onClick(v: View?) {
            startActivity(Intent(applicationContext,
                AddNewTaskActivity::class.java))
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    })
    imageButtonSpeechToText.setOnClickListener(object:View.OnClickListener{
        @SuppressLint("RestrictedApi")
        override fun onClick(v: View?) {
            askSpeechInput()
        }
    })
}
    /**
     * Saves the quick-task field as a new task. The click leaves selection mode first, because
     * normalModeForToolBar replaces the adapter. Clearing the field afterwards fires the
     * TextWatcher, which hides ivTaskDone again.
     */
    private fun saveSpeechDataAsTaskIntoDatabase(){
        ivTaskDone.setOnClickListener(object:View.OnClickListener{
            @SuppressLint("RestrictedApi")

            override fun onClick(v: View?) {
                normalModeForToolBar()
                DBOpenHelper(this@MainActivity, null).addNewTask(ToDoItem().also { it.taskDesc = etEnterQuickTask.text.toString() })
                refresh()
                etEnterQuickTask?.text?.clear()
            }
        })

    }

    /**
     * Swaps the field's trailing button. Text present shows ivTaskDone, and empty text shows the
     * microphone, unless both empty-state buttons are on screen; in that case the microphone stays
     * hidden because imageButtonSpeechToText already offers speech.
     */
    private fun setWatcherForEtQuickTask(){
        etEnterQuickTask.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 0){
                    ivTaskDone.visibility = View.GONE
                    if (imageButtonAddNewTask.visibility == View.VISIBLE && imageButtonSpeechToText.visibility == View.VISIBLE){
                        return
                    }
                    ivTextToSpeech.visibility = View.VISIBLE
                }else{
                    ivTaskDone.visibility = View.VISIBLE
                    ivTextToSpeech.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * The microphone next to the field ends any selection first and then opens the system
     * recognizer.
     */
    private fun enableTextToSpeech(){
        etEnterQuickTask.clearFocus()
        ivTextToSpeech.setOnClickListener(object:View.OnClickListener{
            @SuppressLint("RestrictedApi")
            override fun onClick(v: View?) {
                normalModeForToolBar()
                askSpeechInput()
            }
        })
    }

    /**
     * Uses the Speech library instead of the system dialog, and the caller must hold RECORD_AUDIO.
     * Any running session is stopped first so a fresh one can start. The two recognition failures
     * are only logged.
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    private fun startSpeech() {
         try {
             if (Speech.getInstance().isListening()){
                 Speech.getInstance().stopListening()
             }
             Speech.getInstance().startListening(progress, object : SpeechDelegate {
                 override fun onStartOfSpeech() {
                     progress_include.visibility = View.VISIBLE
                     Log.i("speech", "speech recognition is now active")
                 }

                 override fun onSpeechRmsChanged(value: Float) {
                     Log.d("speech", "rms is now: $value")
                 }

                 // Partial words are joined with a space after each, so ["buy", "milk"] becomes
                 // "buy milk " in the field. Only the log line is trimmed.
                 override fun onSpeechPartialResults(results: MutableList<String>) {
                     progress_include.visibility = View.GONE
                     val str = StringBuilder()
                     for (res in results) {
                         str.append(res).append(" ")
                     }

                     Log.i("speech", "partial result: " + str.toString().trim())
                     etEnterQuickTask.text = Editable.Factory.getInstance()?.newEditable(str)
                 }

                 // The final result replaces whatever partial text was written into the field.
                 override fun onSpeechResult(result: String) {
                     Log.i("speech", "result: $result")
                     progress_include.visibility = View.GONE
                     etEnterQuickTask.text = Editable.Factory.getInstance()?.newEditable(result)

                 }
             })
         } catch (exc: SpeechRecognitionNotAvailable) {
             Log.e("speech", "Speech recognition is not available on this device!")
         } catch (exc: GoogleVoiceTypingDisabledException) {
             Log.e("speech", "Google voice typing must be enabled!")
         }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)
    }

    /**
     * With RECORD_AUDIO held, it opens the system recognizer. Otherwise it requests the permission
     * under RC_RECORD_AUDIO, which ties the answer back to this method.
     */
    @AfterPermissionGranted(RC_RECORD_AUDIO)
    private fun requireRecordAudioPerm(){
        var perms = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (EasyPermissions.hasPermissions(this,*perms)){
            askSpeechInput()
        }else{
            EasyPermissions.requestPermissions(
                this, getString(R.string.record_audio_rationale),
                RC_RECORD_AUDIO, *perms)
        }
    }
    private fun fixBug(){
        if (!PreferenceHelper.defaultPreference(this).contains(Constants.FIX_BUG_OF_INDEX_MINUS_ONE)){
            DBOpenHelper(this@MainActivity, null).addNewTask(ToDoItem())
            PreferenceHelper.defaultPreference(this).edit().putString(Constants.FIX_BUG_OF_INDEX_MINUS_ONE, Constants.FIX_BUG_OF_INDEX_MINUS_ONE).apply()
        }
    }
    /**
     * Despite its name, this slides the quick-entry bar rather than the FAB. Scrolling down hides
     * the bar and the keyboard, and scrolling up brings the bar back; the visibility checks choose
     * which way to go.
     */
    private fun hideFabWhenScrolling() {
        val animBottomIn = AnimationUtils.loadAnimation(this@MainActivity, R.anim.bottom_up)
        val animBottomOut = AnimationUtils.loadAnimation(this@MainActivity, R.anim.bottom_down)


        animBottomIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        animBottomOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // The bar is set to GONE only when the slide-out ends, so it stays drawn while it
                // animates away.
                llEnterQuickTask.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0 && llEnterQuickTask.visibility == View.VISIBLE) {
                    llEnterQuickTask.startAnimation(animBottomOut)
                    etEnterQuickTask.clearFocus()
                    hideKeyboard(this@MainActivity)
                } else if (dy < 0 && llEnterQuickTask.visibility != View.VISIBLE) {
                    llEnterQuickTask.startAnimation(animBottomIn)
                    // On the way in, the bar must be visible before the slide-up can be seen, so
                    // it is set to VISIBLE as the animation starts.
                    llEnterQuickTask.visibility = View.VISIBLE
                }
            }
        })

    }

    fun hideKeyboard(activity: Activity) {
        // When nothing has focus, a new View stands in, so the overload below always has a view
        // whose window token it can pass.
        hideKeyboard(activity, if (activity.currentFocus == null) View(activity) else activity.currentFocus!!)
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Refreshes all the items in the recyclerView.
     */
    private fun refresh() {
        Handler().postDelayed({
            swipe_refresh_layout.isRefreshing = false
            initRecyclerViewTasksHolders()
        }, 0)
        if (DBOpenHelper(this, null).allTasks.isEmpty()) {
            swipe_refresh_layout.visibility = View.INVISIBLE
            recyclerView.visibility = View.INVISIBLE
            imageButtonAddNewTask.visibility = View.VISIBLE
            imageButtonSpeechToText.visibility = View.VISIBLE
           ivTextToSpeech.visibility = View.GONE
            fabAddNewTask.visibility = View.GONE



        }else {
            emptyView.visibility = View.INVISIBLE
            swipe_refresh_layout.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            imageButtonAddNewTask.visibility = View.GONE
            imageButtonSpeechToText.visibility = View.GONE
            ivTextToSpeech.visibility = View.VISIBLE
            fabAddNewTask.visibility = View.VISIBLE

        }
    }

    /**
     * Handles clicks on tasks / show contextual menu toolbar / remove highlight from selected
     * items ...etc.
     */
    private fun initClickListenerForRv() {
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(this,
                recyclerView, object : ClickListener {
            override fun onClick(view: View, position: Int) {
                if (numOfItemsLongSelected > 0) {
                    onLong(position)
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            override fun onLongClick(view: View, position: Int) {

                if (numOfItemsLongSelected == 0) {
                    onLong(position)
                    Log.e("Tag", selectedToDoItems.toString())
                    Utils(applicationContext).vibrate(50L)
                    // The cast to SimpleAdapter holds here because a count of zero means
                    // normalModeForToolBar, or a rebuild, last set a SimpleAdapter.
                    val delModeAdapter = SimpleAdapterDelMode(applicationContext,
                            (recyclerView.adapter as SimpleAdapter).items,
                            selectedToDoItems)
                    recyclerView.adapter = delModeAdapter
                    delModeAdapter.notifyDataSetChanged()
                } else {

                    onLong(position)
                }
            }
        }))


        // The back arrow shown during selection leaves selection mode.
        toolbar.setNavigationOnClickListener { normalModeForToolBar() }
    }

    /**
     * Normalize the color of tasks after clearing selections.
     */
    internal fun normalModeForToolBar() {
        numOfItemsLongSelected = 0
        toolbar.navigationIcon = null
        toolbar.title = getString(R.string.app_name_root)
        spinnerCatFilter.visibility = View.VISIBLE

        toggleToolbarMode = !toggleToolbarMode
        hideShowMenuItems(true,false)

        simpleAdapter = SimpleAdapter(applicationContext,
                DBOpenHelper(applicationContext, null).allTasks.asReversed(), false
        )
        recyclerView.adapter = simpleAdapter
        simpleAdapter!!.notifyDataSetChanged()
        selectedToDoItems.clear()
        selectedToDos.clear()
    }

    /**
     * Shows settings and search in normal mode, or delete and share in selection mode. Calling it
     * before onCreateOptionsMenu has stored the menu throws a null-pointer exception.
     */
    private fun hideShowMenuItems(showNormal: Boolean, showSelection: Boolean){
        this@MainActivity.menu!!.findItem(R.id.action_settings).isVisible = showNormal
        this@MainActivity.menu!!.findItem(R.id.action_search).isVisible = showNormal
        this@MainActivity.menu!!.findItem(R.id.deleteTasks).isVisible = showSelection
        this@MainActivity.menu!!.findItem(R.id.shareTasks).isVisible = showSelection
    }
    /**
     * @param position item position to be selected.
     */
    private fun onLong(position: Int) {

        // Positions index the rows the current adapter shows.
        val toDo = (recyclerView.adapter as? SimpleAdapter)?.items?.get(position)
                ?: (recyclerView.adapter as SimpleAdapterDelMode).items[position]
        // Setting the navigation icon makes the toolbar's navigation listener, set in
        // initClickListenerForRv, reachable as a back arrow.
        toolbar.setNavigationIcon(R.drawable.back)

        if (selectedToDoItems.contains(position.toString())) {
            selectedToDoItems.remove(position.toString())
            selectedToDos.remove(toDo)
            numOfItemsLongSelected--

        } else {
            selectedToDoItems.add(position.toString())
            selectedToDos.add(toDo)

            numOfItemsLongSelected++

        }
        Log.e("PosSs", selectedToDoItems.toString())

 // The menu switches to selection actions even when the last row is deselected.
 // normalModeForToolBar then switches it back a few lines below.
 hideShowMenuItems(false,true)

        spinnerCatFilter.visibility = View.GONE

        toolbar.title = numOfItemsLongSelected.toString()

        if (numOfItemsLongSelected == 0) {
            normalModeForToolBar()
        }

    }

    /**
     * The spinner lists the fixed categories from resources first, followed by each user list's
     * name. Picking position 0 shows all tasks, and any other entry filters by the label text
     * shown. The adapter is replaced directly, so the simpleAdapter field is left as it was.
     */
    private fun initSpinnerForShowingCategories(){
        val arrayList = ArrayList<String>()
        val arraySpinner = resources.getStringArray(R.array.array_spinner_cats)
        for (item in arraySpinner){
            arrayList.add(item)
        }
        for (item in DBOpenHelper(this@MainActivity, null).allUserLists) {
                 arrayList.add(item.listName)
        }
        val categoriesAdapter = ArrayAdapter<String>(
            applicationContext,
            android.R.layout.simple_spinner_item,
            arrayList
        ).apply {
            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        }
        spinnerCatFilter.adapter = categoriesAdapter

        spinnerCatFilter.onItemSelectedListener = object  : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0){
                    recyclerView.adapter = SimpleAdapter(applicationContext, DBOpenHelper(applicationContext, null).allTasks.asReversed(), false)

                }else{
                    // getAllTasksFilter receives the visible label, so a user list is matched by
                    // its listName string.
                    recyclerView.adapter = SimpleAdapter(applicationContext, DBOpenHelper(applicationContext, null).getAllTasksFilter(spinnerCatFilter.selectedItem.toString()).asReversed(), false)

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Creates the Random and Handler that randomHSVColor and the swipe listener use; it must run
     * before either of them.
     */
    private fun initVars(){
        mRandom = Random()
        mHandler = Handler()
        etEnterQuickTask.clearFocus()
    }


    /**
     * All three spinner colors are the primary color. Two refresh listeners are installed in turn,
     * and the layout calls whichever was set last.
     */
    private fun initSwipeRefresh() {
        swipe_refresh_layout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimary,
            R.color.colorPrimary
        )
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mRunnable = object : Runnable {
                    override fun run() {

                        swipe_refresh_layout.isRefreshing = false
                        initRecyclerViewTasksHolders()

                    }
                }

                // randomInRange(1, 1) is always 1, so the delay works out to 1 * 1000 = 1000 ms.
                mHandler.postDelayed(mRunnable,
                        (randomInRange(1, 1) * 1000).toLong())
            }


        })

        // After this call the activity's own onRefresh is the one in effect. A pull during
        // selection therefore only stops the spinner, and otherwise it runs refresh.
        swipe_refresh_layout.setOnRefreshListener(this)


    }

    /**
     * Produces an opaque color with a random hue from 0 to 360 at full saturation and value. For
     * example, hue 120 gives pure green, 0xFF00FF00.
     */
    fun randomHSVColor(): Int {
        return Color.HSVToColor(
                255, // 255 => alpha from 0 to 255
                floatArrayOf(
                        mRandom.nextInt(361).toFloat(), // 0 <= hue <= 360
                        1f, // 0 <= saturation <= 1
                        1f// 0 <= value <= 1
                )
        )
    }

    /**
     *  Checks if clipboard has data.
     */
    private fun checkIfClipBoardHasData(){
        val clipBoardData = ClipBoardMgr.readFromClipboard(this)
        if (clipBoardData.length > 0) {
            if (PreferenceHelper.defaultPreference(this).contains(Constants.CLIP_BOARD_PREV_DATA)) {
                if (clipBoardData != PreferenceHelper.defaultPreference(this).getString(Constants.CLIP_BOARD_PREV_DATA, "")) {
                    PreferenceHelper.defaultPreference(this).edit().putString(Constants.CLIP_BOARD_PREV_DATA, clipBoardData).apply()
                    showBottomViewClipAddTask(clipBoardData)
                }
            } else {
                PreferenceHelper.defaultPreference(this).edit().putString(Constants.CLIP_BOARD_PREV_DATA, clipBoardData).apply()
                showBottomViewClipAddTask(clipBoardData)
            }
        }
    }

    /**
     * Shows a Snackbar when clipboard has data.
     */
    private fun showBottomViewClipAddTask(clipText: String){
        val snackbar = Snackbar.make(rlMainContainer,
                clipText, Snackbar.LENGTH_LONG)
                .setAction("Add") {
                    val toDoItem = ToDoItem()
                    toDoItem.taskDesc = clipText
                    DBOpenHelper(this@MainActivity, null).addNewTask(toDoItem)
                    refresh()
                }
        snackbar.duration = 5000

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            snackbar.setActionTextColor(getColor(R.color.white))
        } else {
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white))
        }
        snackbar.show()
    }

    /**
     * Reloads all tasks when receiving the task added event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.toDoItem != null) {
            initRecyclerViewTasksHolders()
          }
    }

    /**
     * Creates random numbers in a specified range ...used for refreshing recyclerView after
     * specified milliseconds.
     */
    internal fun randomInRange(min: Int, max: Int): Int {

        val r = Random()
        return r.nextInt(max - min + 1) + min
    }

    /**
     * Rebuilds the list from the spinner filter: position 0 loads all tasks, and any other
     * position loads the tasks for the selected label. asReversed gives a reversed view, so rows
     * appear in the reverse of the order DBOpenHelper returns them.
     */
    internal fun initRecyclerViewTasksHolders() {
        val tasks: MutableList<ToDoItem>

        if (spinnerCatFilter.selectedItemPosition == 0){
            tasks = DBOpenHelper(this@MainActivity, null).allTasks
        }else{
            tasks = DBOpenHelper(this@MainActivity, null).getAllTasksFilter(spinnerCatFilter.selectedItem.toString())

        }
        val reversedTasks = tasks.asReversed()

        if (reversedTasks.isNotEmpty()){
            // Any task at all writes this key, so a later contains() check on it returns true.
            PreferenceHelper.defaultPreference(this).edit().putString(Constants.STARTED_BEFORE_FOR_TOGGLE_VIEWS, "").apply()
        }

        for (i in reversedTasks.indices) {
            Log.e("ItemSaved", "$i   ${reversedTasks[i].taskDesc}")
        }

        simpleAdapter = SimpleAdapter(applicationContext,
                 reversedTasks, false)

        val dividerItemDecoration = DividerItemDecoration(this@MainActivity, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.horizontal_divider)!!)
        // Each rebuild keeps the one divider already added, and replaces the swipe helper.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(dividerItemDecoration)

        // A new layout manager and animator are set on every rebuild, along with the new adapter.
        recyclerView.layoutManager = LinearLayoutManager(this@MainActivity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = simpleAdapter

        val itemTouchHelper = ItemTouchHelper(object : SwipeToDeleteCallback(this@MainActivity) {
            // A swipe deletes the task at that row. The cast needs a SimpleAdapter, so a swipe
            // while SimpleAdapterDelMode is showing throws, and the catch shows the exception
            // message in a dialog.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                try {
                    val adapter = recyclerView.adapter as SimpleAdapter
                    Log.e("pos", viewHolder.adapterPosition.toString())
                    etEnterQuickTask.clearFocus()
                    // The undo snackbar must be built before the delete, because both read the
                    // task shown at this adapter position.
                    showUndoSnackBar(adapter, viewHolder)
                    deleteItemFromDatabase(viewHolder)
                    // The reload rebuilds the list, removing the swiped row.
                    refresh()
                } catch (e: Exception) {
                    AlertDialog.Builder(this@MainActivity)
                            .setMessage(e.message).show()

                }


            }

        })
        // Passing null detaches the previous helper from the list before the new one attaches.
        swipeHelper?.attachToRecyclerView(null)
        swipeHelper = itemTouchHelper
        itemTouchHelper.attachToRecyclerView(recyclerView)
        setToolTipForCheckBoxSetAsFinished()
    }

    /**
     * Shows a snackbar with the deleted item name and asks the user if he want to redo/undo the
     * operation .
     *
     * @param adapter
     * @param viewHolder
     */
    private fun showUndoSnackBar(adapter: SimpleAdapter, viewHolder: RecyclerView.ViewHolder) {
        try {
            val deletedItem = adapter.items[viewHolder.adapterPosition]


            // showing snack bar with Undo option
            val snackbar = Snackbar
                    .make(rlMainContainer, getString(R.string.item_deleted) + " " + deletedItem.taskDesc, Snackbar.LENGTH_LONG)
                    .setAction("Undo") {
                        DBOpenHelper(this@MainActivity, null).addNewTask(deletedItem)
                        refresh()

                    }
                    .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {

                        }
                    })
            snackbar.duration = 5000
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white))
            snackbar.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("error",e.message.toString())
        }
    }

    private fun setToolTipForCheckBoxSetAsFinished() {
        if (DBOpenHelper(this, null).allTasks.size >= 2) {

        }

    }


    /**
     * Deletes the specified item from database.
     *
     * @param vh
     */
    private fun deleteItemFromDatabase(vh: RecyclerView.ViewHolder) {
        try {
            // A failed lookup or delete deletes nothing and shows no toast.
            DBOpenHelper(this@MainActivity,
                    null).deleteTask(
                (recyclerView.adapter as SimpleAdapter).items[vh.adapterPosition].taskId)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        val message = getString(R.string.task_deleted)

        showToast(message)
    }

    /**
     * Initializes and operates the fab.
     */
    private fun initFab() {

        fabAddNewTask.setOnClickListener {
            normalModeForToolBar()

            this@MainActivity.fabAddNewTask.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
                @SuppressLint("RestrictedApi")
                override fun onHidden(fab: FloatingActionButton) {
                    super.onHidden(fab)
                    startActivity(Intent(applicationContext,
                            AddNewTaskActivity::class.java))
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            })

            this@MainActivity.fabAddNewTask.hide()
        }
    }


    /**
     * Runs after onCreate, so the FAB used by the tooltip and the launching intent used for links
     * are ready.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        setToolTipForFab()
        addInterstitialAd()
        handleDynamicAndDeepLinks()
    }

    /**
     * Reads a welcome text from a query parameter on the launching intent's data URI, then
     * separately asks Firebase to resolve a dynamic link from the same intent.
     */
    private fun handleDynamicAndDeepLinks(){
        val data : Uri? = intent.data
        // The parameter name must match the link exactly as spelled; a link without it shows no
        // dialog.
        val welcomeMessage = data?.getQueryParameter(Constants.WELCOME_MESSAGE)
        if (welcomeMessage != null){
            showWelcomeMessageAlertToUser(welcomeMessage)
        }
        checkForDynamicLinks()
    }


    /**
     * A success carrying null data means the intent held no dynamic link, and nothing is shown.
     * Otherwise the welcome text is read from the resolved link's query. Failures are only logged
     * under TAG.
     */
    private fun checkForDynamicLinks(){

        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, object : OnSuccessListener<PendingDynamicLinkData> {
            override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                Log.e(TAG, "onSuccess: " )
                var deepLink : Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                    Log.e(TAG, "onSuccess: $deepLink" )
                    val message = deepLink?.getQueryParameter(Constants.WELCOME_MESSAGE)
                    if (message != null) showWelcomeMessageAlertToUser(message)
                }
            }
        }).addOnFailureListener(this, object : OnFailureListener {
            override fun onFailure(p0: Exception) {
                Log.e(TAG, "getDynamicLink:onFailure", p0)

            }
        })
    }

    /**
     * The dialog is titled with the app name and shows the text as its message. The OK listener
     * does nothing itself, and the button click closes the dialog.
     */
    private fun showWelcomeMessageAlertToUser(welcome : String){
        val ad = AlertDialog.Builder(this@MainActivity).create()
        ad.setTitle(getString(R.string.app_name_root))
        ad.setMessage(welcome)
        ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {}
        })
        ad.show()
    }
    /**
     * When the STARTED_BEFORE key exists, the shadow views appear and the empty view, FAB and
     * microphone are hidden. Without the key, the shadows are hidden and the FAB and microphone
     * are shown.
     */
    private fun visibleTheFirstMechanismFirstTime(){
        if (PreferenceHelper.defaultPreference(this).contains(Constants.STARTED_BEFORE)){
            shadowSpeechToText.visibility = View.VISIBLE
            shadowAddNewTask.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            fabAddNewTask.visibility = View.GONE
            ivTextToSpeech.visibility = View.GONE
        }else{
            shadowSpeechToText.visibility = View.GONE
            shadowAddNewTask.visibility = View.GONE
            fabAddNewTask.visibility = View.VISIBLE
            ivTextToSpeech.visibility = View.VISIBLE
        }

    }

    /**
     * Requests an interstitial ad. When it loads, the ad is shown only if the ADS_ENABLED key
     * exists in default preferences; the key's presence decides, not its value.
     */
    private fun addInterstitialAd(){
        interstitialAd = InterstitialAd(this)
        interstitialAd?.adUnitId = getString(R.string.ADMOB_INTERSTITIAL_UNIT_ID)
        val adRequest = AdRequest.Builder().build()
        interstitialAd?.loadAd(adRequest)
        interstitialAd?.adListener = object : AdListener(){
           override fun onAdFailedToLoad(errorCode: Int) {
           }

           override fun onAdClosed() {
           }

           override fun onAdClicked() {
           }

           override fun onAdLeftApplication() {
           }

           override fun onAdLoaded() {
               val ads = PreferenceHelper.defaultPreference(applicationContext).contains(Constants.ADS_ENABLED)
               if (ads){
                   interstitialAd?.show()
               }
           }

           override fun onAdOpened() {
           }
       }
    }
    /**
     * Prepares a tooltip explaining what the add new tasks FAB does.
     */
    private fun setToolTipForFab() {
        val locale = Locale.getDefault()
        Log.d("Locale", locale.displayLanguage)

        val ts = ViewTooltip.on(this, fabAddNewTask)
                .autoHide(true, 10000)
                .corner(30)
                .padding(40, 40, 40, 40)
                .position(ViewTooltip.Position.LEFT)
                .clickToHide(true)
                .textSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                .animation(ViewTooltip.FadeTooltipAnimation(500))
                .onDisplay { view -> }
                .onHide { view -> }
                .text(getString(R.string.add_new_task))
        Handler().postDelayed(
                {
                    val locale = Locale.getDefault()

                    when {
                        // displayLanguage is named in the default locale's own language, so a
                        // French device reports "français" and gets the RIGHT position with a zero
                        // arrow margin.
                        locale.displayLanguage != "English" -> {
                            ts.position(ViewTooltip.Position.RIGHT)
                            ts.arrowSourceMargin(0)
                        }
                        else -> ts.position(ViewTooltip.Position.LEFT)
                    }
                }
                , 2000)

    }
    /**
     * Starts MyForeGroundService with its start-foreground action.
     */
    private fun testForeGroundServices(){
        val intent = Intent(this@MainActivity, MyForeGroundService::class.java)
        intent.action = MyForeGroundService.ACTION_START_FOREGROUND_SERVICE
        startService(intent)
    }

    /**
     * Stores the menu for hideShowMenuItems and wires the search view to the activity's searchable
     * configuration. The maximum width lets the expanded field span the toolbar. Each text change
     * and each submit filters the current adapter, which must be a SimpleAdapter for the cast to
     * hold. Returning false leaves SearchView's default handling in place.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        this.menu = menu
        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(componentName))
        searchView.maxWidth = Integer.MAX_VALUE
        // listening to search query text change
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // filter recycler view when query submitted
                (recyclerView.adapter as SimpleAdapter).getFilter().filter(query)
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // filter recycler view when text is changed
                (recyclerView.adapter as SimpleAdapter).getFilter().filter(query)
                Log.e("text", query)
                return false
            }
        })

        return true
    }
    /**
     * Settings opens SettingsActivity with animations, and delete and share act on the current
     * selection. Every case still falls through to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
           R.id.action_settings -> {
               startActivity(Intent(this,SettingsActivity::class.java))
               overridePendingTransition(R.anim.enter, R.anim.exit)
           }
            R.id.deleteTasks -> {
                delAllSelectedTasksByUserLongClick()
            }
            R.id.shareTasks -> {
                shareAllSelectedTasksByLongClickUser()
            }

       }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one line per selected task, each prefixed with the plain text of a bold dot. For
     * example, "Milk" and "Eggs" become ".Milk\n.Eggs\n". The flags overload of Html.fromHtml only
     * exists from API 24, hence the version check.
     */
    private fun shareAllSelectedTasksByLongClickUser(){
        var allSelectedTasksString: String = ""
        for (i in selectedToDos.indices) {
            allSelectedTasksString += if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml("<b>.</b>",Html.FROM_HTML_MODE_COMPACT).toString()  + selectedToDos[i].taskDesc + "\n"
            } else {
                Html.fromHtml("<b>.</b>").toString()  + selectedToDos[i].taskDesc + "\n"

            }
        }
        Utils(this as Context).shareText(allSelectedTasksString)
    }

    /**
     * After confirmation, each selected task is deleted. The loop must run before
     * normalModeForToolBar, which clears selectedToDos. refresh then switches to the empty layout
     * if nothing is left.
     */
    private fun delAllSelectedTasksByUserLongClick(){
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.del_al_selected_tasks))
            .setPositiveButton(getString(R.string.del)) { dialogInterface, i ->
                for (item in selectedToDos) {
                    DBOpenHelper(this@MainActivity, null).deleteTaskById(item)
                }
                normalModeForToolBar()
                refresh()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, i ->
                dialogInterface.dismiss()
            }
          .show()
    }

    @OnClick(R.id.fabAddNewTask)
    fun fabAddNewTask(v: View) {

    }

    override fun onClick(v: View?) {
        when (v?.id){

        }
    }


    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

    }

    /**
     * Back handling follows a fixed order: first collapse an open search, then leave selection
     * mode, and only then exit, which needs a second press within 2000 ms. searchView must already
     * have been set by onCreateOptionsMenu.
     */
    override fun onBackPressed() {
        if (!searchView.isIconified) {
            searchView.isIconified = true
            return
        }
         if (numOfItemsLongSelected > 0) {
            normalModeForToolBar()
            return
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
    }



    private fun delAllTasksForTestingOnly(){

    }
    private fun testCrashReport(){
    }

    companion object {

        /**
         * Tag used by the dynamic-link log lines.
         */
        val TAG = MainActivity::class.java.name




        const val RC_RECORD_AUDIO = 101
    }

}
