/*
 * An edit text that lets its owner intercept the back key released while the soft keyboard is up.
 * The listener gets this view and its current text; returning true consumes the key, otherwise the
 * event goes on to dispatchKeyEvent.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

class EditTextWithBackListener(context: Context, attrs:AttributeSet?) : AppCompatEditText(context, attrs) {
    /**
     * Called when back (arrow) button on soft keyboard is clicked.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // With no listener set, the elvis yields false, so the key is not consumed here.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && backListener?.onImeBack(this, getText().toString()) ?:false) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    abstract class ImeBackListener {
        abstract fun onImeBack(ctrl: EditTextWithBackListener, text: String):Boolean
    }
    private var backListener: ImeBackListener? = null

    fun setOnEditTextImeBackListener(listener: ImeBackListener?) {
        backListener = listener
    }
}
