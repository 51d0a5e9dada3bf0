/*
 * Activity for configuring one app widget. doCreate reads the widget id from the launching intent
 * and finishes at once if it is missing; otherwise it builds a WidgetConfigController, hands it
 * the new-widget flag, the id, the shared configurationState and the layout id, then starts it.
 * Later size changes, activity results, permission results and stops are forwarded to the
 * controller, the last three only while isHostReady() holds. On destroy the controller is disposed
 * only if it was created.
 */
package widget2

import ji.BaseActivity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.Menu
import android.view.View
import core.YoLog
import listener.ConfigListener
import report.ErrorReporter
import yo.app.R
import yo.host.YoHost
import yo.widget.WidgetConfigController

/**
 * layoutId is only passed on to the controller, and the base class gets the host's readiness gate.
 */
abstract class WidgetConfigActivity(private val layoutId: Int): BaseActivity(YoHost.getInstance().readinessGate), ConfigListener {
	private lateinit var configController: WidgetConfigController

	/**
	 * The controller receives this instance once in doCreate, so a later reassignment here does
	 * not reach it.
	 */
	var configurationState = ConfigurationState()

	/**
	 * Storing the intent with setIntent makes later reads of intent return the newest one,
	 * including one from onNewIntent.
	 */
	private fun applyIntent(intent: Intent) {
		setIntent(intent)
		YoLog.i("WidgetConfigurationActivity.onNewIntent()")
	}

	override fun doCreate(savedInstanceState: Bundle?) {
		if (YoLog.DEBUG) YoLog.i("WidgetConfigurationActivity.onCreate()")

		// Find the widget id from the intent.
		val intent = intent
		// Defaulting to INVALID_APPWIDGET_ID makes an absent extra take the finish path below.
		val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

		// If they gave us an intent without the widget id, just bail.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish()
			return
		}

		setContentView(R.layout.widget_configuration_layout)
		applyIntent(intent)

		configController = WidgetConfigController(this)
		// If the extra is absent, the widget is treated as new.
		val isNewWidget = intent.getBooleanExtra("extra_new_widget", true)
		configController.setNewWidget(isNewWidget)
		configController.setWidgetId(widgetId)
		configController.setConfigurationState(configurationState)
		configController.setLayoutId(layoutId)
		// start runs only after every setter above, so the controller begins with its id, state
		// and layout set.
		configController.start()
	}

	override fun doDestroy() {
		if (YoLog.DEBUG) YoLog.i("WidgetConfigurationActivity.onDestroy()")

		// after the early finish() in doCreate there is no controller
		if (::configController.isInitialized) configController.dispose()
	}

	override fun onSizeChanged(widthDp: Int, heightDp: Int) {
		configController.onSizeChanged(widthDp, heightDp)
	}

	override fun onSelected(selectedIndex: Int) {
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		YoLog.i("onActivityResult, requestCode=" + requestCode)
		// When the host is not ready, the result is dropped and super is not called either.
		if (!isHostReady()) {
			return
		}

		configController.onActivityResult(requestCode, resultCode, data)
		super.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		return super.onCreateOptionsMenu(menu)
	}

	override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
		return super.onCreateView(parent, name, context, attrs)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		applyIntent(intent)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		YoLog.i("WidgetConfigurationActivity.onRequestPermissionsResult():rc=" + requestCode + ", permissions=" + permissions.joinToString(",") + ", results=" + grantResults.joinToString(","))
		if (isHostReady()) {
			configController.onRequestPermissionsResult(requestCode, permissions, grantResults)
			super.onRequestPermissionsResult(requestCode, permissions, grantResults)
			return
		}

		// Without a ready host the result is not forwarded; it is only reported.
		ErrorReporter.reportError(RuntimeException("Receiving permission result but the Host is NOT initialized yet"))
	}

	override fun onStop() {
		// When the host is not ready, the controller is not stopped.
		if (isHostReady()) {
			configController.onStop()
			super.onStop()
			return
		}

		ErrorReporter.reportError(RuntimeException("Stopping the activity while the Host is NOT initialized yet"))
		// super.onStop is still called on this path, since Android requires it in every onStop.
		super.onStop()
	}

	companion object {}
}
