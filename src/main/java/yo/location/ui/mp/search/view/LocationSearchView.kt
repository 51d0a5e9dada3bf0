/*
 * Builds the search panel in code: a bar with the query field and its buttons, the state texts and
 * a progress bar, then the list that takes the remaining height. User actions leave through the
 * view's signals and the ItemCallback row signals, and the presenter's decisions arrive through
 * the set and notify methods. The text watcher is muted until setReady and while setText runs, so
 * only typing and voice results become textEvent. release destroys the recognizer and drops every
 * listener, after which the view sends nothing.
 */
package yo.location.ui.mp.search.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.LocationListItem
import i18n.Localizer
import rs.lib.mp.event.Signal
import yo.location.ui.mp.search.LocationSearchPresenter
import yo.location.ui.mp.search.LocationSearchPresenter.LocationSearchState

/**
 * The search panel: a query field with back, clear, voice and "my location" buttons, the state
 * texts, and the list of locations. What the user does goes out through the signals; what the
 * presenter decides comes in through the setters.
 */
class LocationSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * A value that tells its listeners when it changes.
     */
    class State<T>(initialValue: T) : Signal<T>() {
        /**
         * Listeners hear only real changes: hiding the keyboard twice dispatches false once.
         */
        var current: T = initialValue
            set(value) {
                if (field == value) return
                field = value
                dispatch(value)
            }
    }

    /**
     * The anchor is the row's menu button that was tapped.
     */
    class MenuClickEvent(val item: LocationListItem, val anchor: View)

    /**
     * What the user does with a row.
     */
    class ItemCallback {
        /**
         * Each signal carries the tapped row's item; menuClick adds the button as the anchor.
         */
        val itemClick = Signal<Any?>()
        val menuClick = Signal<MenuClickEvent?>()
        val longClick = Signal<LocationListItem?>()
        val buttonClick = Signal<LocationListItem?>()
        val iconClick = Signal<LocationListItem?>()
    }

    /**
     * For the ads that the search shows.
     */
    var isPersonalizedAdsEnabled = false

    /**
     * Starts false; showKeyboard and hideKeyboard set it.
     */
    val keyboardState = State<Boolean?>(false)
    val clearEvent = Signal<Any?>()
    /**
     * Carries the field's text after each change by the user, and after a voice result.
     */
    val textEvent = Signal<String?>()
    val backEvent = Signal<Any?>()
    val doneEvent = Signal<Any?>()
    val actionEvent = Signal<Any?>()
    val searchViewItemCallback = ItemCallback()

    private var presenter: LocationSearchPresenter? = null
    private var isReady = false
    /**
     * True only inside setText, so the watcher ignores programmatic text.
     */
    private var isSettingText = false
    /**
     * Made on the first voice search and kept until release.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    private val adapter = ItemAdapter()

    private val backButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_revert)
        contentDescription = Localizer.get("Back")
    }
    /**
     * A single line with the search action, so the keyboard offers a search key that the editor
     * listener handles.
     */
    val editText = EditText(context).apply {
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
    private val clearButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        contentDescription = Localizer.get("Clear")
        visibility = View.GONE
    }
    private val voiceButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_btn_speak_now)
        contentDescription = Localizer.get("Voice search")
        visibility = View.GONE
    }
    private val geoLocationButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_mylocation)
        contentDescription = Localizer.get("My location")
        visibility = View.GONE
    }
    val hintView = TextView(context).apply { visibility = View.GONE }
    val errorView = TextView(context).apply { visibility = View.GONE }
    val emptyView = TextView(context).apply { visibility = View.GONE }
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }

    init {
        orientation = VERTICAL
        val bar = LinearLayout(context)
        bar.orientation = HORIZONTAL
        bar.addView(backButton)
        // Width 0 with weight 1 lets the field take whatever space the buttons leave.
        bar.addView(editText, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(clearButton)
        bar.addView(voiceButton)
        bar.addView(geoLocationButton)
        addView(bar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(hintView)
        addView(progress)
        addView(errorView)
        addView(emptyView)
        // Height 0 with weight 1 gives the list the height left below the texts.
        addView(list, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        list.adapter = adapter

        backButton.setOnClickListener { backEvent.dispatch(null) }
        clearButton.setOnClickListener { clearEvent.dispatch(null) }
        geoLocationButton.setOnClickListener { actionEvent.dispatch(null) }
        voiceButton.setOnClickListener { startVoiceInput() }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // setText sets isSettingText around its change, while a voice result calls
                // editText.setText directly, so the voice text goes out here like typing.
                if (isReady && !isSettingText) textEvent.dispatch(s.toString())
            }
        })
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                // Actions other than search and done return false and keep their default handling;
                // both of those submit.
                return@setOnEditorActionListener false
            }
            doneEvent.dispatch(null)
            true
        }
    }

    val itemCount: Int
        get() = adapter.itemCount

    /**
     * Attached means a presenter was given and release has not cleared it.
     */
    fun isAttached(): Boolean = presenter != null

    fun attach(presenter: LocationSearchPresenter) {
        this.presenter = presenter
    }

    fun attachTo(itemTouchHelper: ItemTouchHelper) {
        // The helper's swipes and drags act on the location list.
        itemTouchHelper.attachToRecyclerView(list)
    }

    /**
     * Text events start once the view is ready, so restoring the field is not taken for typing.
     */
    fun setReady(ready: Boolean) {
        isReady = ready
    }

    fun setItems(items: List<LocationListItem>) {
        // The adapter keeps this list itself, not a copy, so later removals and moves must already
        // be made in it before the notify calls.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        // Only the old and new rows are rebound: moving from 2 to 5 redraws rows 2 and 5, and -1
        // marks none.
        val old = adapter.selectedIndex
        adapter.selectedIndex = index
        if (old >= 0) adapter.notifyItemChanged(old)
        if (index >= 0) adapter.notifyItemChanged(index)
    }

    fun scrollToItem(index: Int) {
        list.scrollToPosition(index)
    }

    fun notifyItemRemoved(index: Int) {
        // Only notifies; the row must already be gone from the list the adapter holds.
        adapter.notifyItemRemoved(index)
    }

    fun setRange(from: Int, to: Int) {
        // Notifies a move from one position to another that the adapter's list already holds.
        adapter.notifyItemMoved(from, to)
    }

    fun setState(state: LocationSearchState) {
        // Each state shows at most one of progress, error text, empty text or list; STATE_RECENT
        // and STATE_RESULTS share the list.
        progress.visibility = if (state == LocationSearchState.STATE_SEARCHING) View.VISIBLE else View.GONE
        errorView.visibility = if (state == LocationSearchState.STATE_ERROR) View.VISIBLE else View.GONE
        emptyView.visibility = if (state == LocationSearchState.STATE_NOT_FOUND) View.VISIBLE else View.GONE
        val showsList = state == LocationSearchState.STATE_RECENT || state == LocationSearchState.STATE_RESULTS
        list.visibility = if (showsList) View.VISIBLE else View.GONE
        // Other states leave the hint and the "my location" button as earlier setters left them.
        if (state == LocationSearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION) {
            // The first home is best found by the device itself.
            geoLocationButton.visibility = View.VISIBLE
            hintView.text = Localizer.get("Find my location or type the name of your city")
            hintView.visibility = View.VISIBLE
        }
    }

    fun setGeoLocationButton(state: LocationSearchPresenter.GeoLocationButton.State) {
        geoLocationButton.visibility = if (state.isVisible) View.VISIBLE else View.GONE
        // Selected draws the button as on while geolocation is used.
        geoLocationButton.isSelected = state.isOn
    }

    fun setEditorHint(hint: String) {
        editText.hint = hint
    }

    fun setErrorText(text: String) {
        errorView.text = text
    }

    fun setClearText(visible: Boolean) {
        clearButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setHintText(text: String?) {
        hintView.text = text
        // Null hides the hint; any other text, even an empty one, shows it.
        hintView.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    fun setEmptyText() {
        emptyView.text = Localizer.get("Nothing found")
    }

    fun setText(text: String) {
        // The flag keeps the watcher from sending the text back as a textEvent.
        isSettingText = true
        editText.setText(text)
        editText.setSelection(text.length)
        isSettingText = false
    }

    fun setVoiceEnabled(enabled: Boolean) {
        // Voice stays hidden until the host enables it.
        voiceButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun showKeyboard() {
        // Focus comes first because showSoftInput acts on the focused field.
        editText.requestFocus()
        inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        keyboardState.current = true
    }

    fun hideKeyboard(clearFocus: Boolean) {
        // Hiding goes through the field's window token; with clearFocus false the field keeps its
        // focus.
        inputMethodManager().hideSoftInputFromWindow(editText.windowToken, 0)
        if (clearFocus) editText.clearFocus()
        // The state turns false even if no keyboard was open.
        keyboardState.current = false
    }

    fun release() {
        // The recognizer is destroyed here, so a later voice search makes a new one.
        speechRecognizer?.destroy()
        speechRecognizer = null
        // Every outward signal is emptied, so the host's listeners are no longer held by this
        // view.
        keyboardState.removeAll()
        clearEvent.removeAll()
        textEvent.removeAll()
        backEvent.removeAll()
        doneEvent.removeAll()
        actionEvent.removeAll()
        with(searchViewItemCallback) {
            itemClick.removeAll()
            menuClick.removeAll()
            longClick.removeAll()
            buttonClick.removeAll()
            iconClick.removeAll()
        }
        // Dropping the presenter makes isAttached false.
        presenter = null
    }

    private fun inputMethodManager(): InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * The words heard become the query.
     */
    private fun startVoiceInput() {
        // One recognizer is reused across taps.
        val recognizer = speechRecognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            speechRecognizer = it
        }
        // The listener is replaced on each tap; only final results are used and errors are
        // ignored.
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle) {
                // The first match is taken; no match leaves the field alone.
                val text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: return
                editText.setText(text)
                editText.setSelection(text.length)
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onError(error: Int) {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizer.startListening(intent)
    }

    /**
     * Rows are built in code, one LinearLayout per holder with an icon, a label, an arrow button
     * and a menu button.
     */
    private inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
        var items: List<LocationListItem> = emptyList()
        /**
         * -1 when no row is marked.
         */
        var selectedIndex = -1

        inner class Holder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
            val icon = ImageButton(row.context)
            val label = TextView(row.context)
            val button = ImageButton(row.context)
            val menu = ImageButton(row.context)

            init {
                row.orientation = HORIZONTAL
                row.addView(icon)
                row.addView(label, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(button)
                row.addView(menu)
                button.setImageResource(android.R.drawable.ic_menu_edit)
                menu.setImageResource(android.R.drawable.ic_menu_more)
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val row = LinearLayout(parent.context)
            // Full width and its own height, so each row spans the list.
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return Holder(row)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.label.text = item.label
            // Activated draws the long-pressed row as marked.
            holder.itemView.isActivated = position == selectedIndex
            // Saved rows show a history icon, suggestions a search icon.
            holder.icon.setImageResource(
                if (item.isRecent) android.R.drawable.ic_menu_recent_history else android.R.drawable.ic_menu_search
            )
            // Listeners are set anew on every bind, so each sends the item now at this position.
            holder.itemView.setOnClickListener { searchViewItemCallback.itemClick.dispatch(item) }
            holder.itemView.setOnLongClickListener {
                searchViewItemCallback.longClick.dispatch(item)
                true
            }
            holder.icon.setOnClickListener { searchViewItemCallback.iconClick.dispatch(item) }
            holder.button.setOnClickListener { searchViewItemCallback.buttonClick.dispatch(item) }
            holder.menu.setOnClickListener { searchViewItemCallback.menuClick.dispatch(MenuClickEvent(item, holder.menu)) }
        }
    }
}
