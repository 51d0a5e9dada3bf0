/*
 * Shows the sky cutout step. It fills its layout from the SkyCutoutViewModel, wires back, skip and
 * next to the model, and keeps a status line and the next button in step with the sky detection
 * task. The host listens on onAttached to set up the model before onCreateView reads it.
 * onCreateView adds listeners to the model's error and to the detection task's finish, attaches
 * the model and draws the status. onDestroyView removes those listeners and detaches the model
 * unless the model is finished.
 */
package m9

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import i18n.Localizer
import rs.lib.mp.event.Signal
import ui.BackPressFragment
import yo.app.R
import yo.lib.mp.window.edit.SkyCutoutViewModel

/**
 * The wizard's sky cutout screen over the main window: the photo, the sky detection's wait and
 * error, and back, skip and next. Its view model ([SkyCutoutViewModel]) is set up by whoever
 * opens it, on [onAttached].
 */
class CutoutFragment : Fragment(), BackPressFragment {
    val onAttached = Signal<Fragment>()

    /**
     * Fetched from the provider on every use; the provider returns the one instance kept for this
     * fragment, so no field is needed to hold it.
     */
    private val model: SkyCutoutViewModel
        get() = ViewModelProvider(this).get(SkyCutoutViewModel::class.java)

    private var statusView: TextView? = null
    private var doneButton: Button? = null

    /**
     * Kept as fields so that onDestroyView can remove the very same function objects.
     */
    private val onError: (Any?) -> Unit = { updateStatus() }
    private val onDetectionFinish: (Any?) -> Unit = { updateStatus() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Dispatched right after attaching, which comes before onCreateView, so listeners can
        // prepare the model first.
        onAttached.dispatch(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.cutout_fragment, container, false)
        val model = model
        view.findViewById<TextView>(R.id.cutout_title).text = model.title
        view.findViewById<TextView>(R.id.cutout_header).text = model.header
        // Puts the message and the disclaimer on two lines of one text view.
        view.findViewById<TextView>(R.id.cutout_message).text = model.message + "\n" + model.disclaimer
        val bytes = model.photo.getBytes()
        // The photo's encoded bytes are decoded on the main thread each time the view is made.
        view.findViewById<ImageView>(R.id.cutout_photo).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        statusView = view.findViewById(R.id.cutout_status)
        val back = view.findViewById<Button>(R.id.cutout_back)
        back.text = Localizer.translate("Back")
        back.setOnClickListener { model.goBack() }
        val skip = view.findViewById<Button>(R.id.cutout_skip)
        skip.text = Localizer.translate("Skip")
        skip.setOnClickListener { model.onSkip() }
        val done = view.findViewById<Button>(R.id.cutout_done)
        done.text = Localizer.translate("Next")
        done.setOnClickListener { model.done() }
        doneButton = done
        model.lastTaskError.add(onError)
        // The detection task is read after attach; if no task is running at that point, no finish
        // listener is added and the status shows as done.
        model.attach()
        model.inferenceTask?.onFinishSignal?.add(onDetectionFinish)
        // Draws the status once now, because neither signal fires for a state that already holds.
        updateStatus()
        return view
    }

    /**
     * The wait message while the sky is detected, the error while it waits to try again; next is
     * enabled once the detection ended.
     */
    private fun updateStatus() {
        val model = model
        // An error takes precedence over the wait message: when there is an error and a task is
        // running, the error is shown.
        val error = model.lastTaskError.value
        val running = model.inferenceTask != null
        statusView?.text = when {
            error != null -> Localizer.translate("Error") + ": " + error
            running -> model.waitMessage
            else -> ""
        }
        // Next stays disabled while a detection task exists, even when an error is showing.
        doneButton?.isEnabled = !running
    }

    override fun onDestroyView() {
        val model = model
        model.lastTaskError.remove(onError)
        // a mask that comes after the page is gone changes nothing here
        model.inferenceTask?.onFinishSignal?.remove(onDetectionFinish)
        // The detach pairs with the attach in onCreateView, and it is skipped once the model is
        // finished.
        if (!model.isFinished) model.detach()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        model.goBack()
        // Always consumes the back press and leaves the navigation to the model.
        return true
    }
}
