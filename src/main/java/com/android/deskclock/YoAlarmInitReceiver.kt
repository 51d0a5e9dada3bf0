/*
 * Handles system broadcasts by sending every stored alarm instance to the state machine as an
 * "INIT" change in its current state, off the main thread. goAsync keeps the broadcast alive while
 * the background thread runs, and finish in the finally block releases it even when reading the
 * instances throws.
 */
package com.android.deskclock

import alarms.AlarmInstance
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.util.Logger
import yo.alarm.lib.AlarmStateManager

/**
 * Puts the alarm clock's instances back in force after a reboot, a clock, time zone or locale
 * change or an app update: each instance is sent to the state machine in the state it is in, so
 * it schedules it again. The receiver stays off until the app has started once ([init]).
 */
class YoAlarmInitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.info(TAG, "onReceive: action=${intent.action}")
        val result = goAsync()
        // The application context outlives this receiver call, so the thread uses it rather than
        // the receiver's own context.
        val appContext = context.applicationContext
        Thread {
            try {
                for (instance in AlarmInstance.getInstances(appContext.contentResolver)) {
                    appContext.sendBroadcast(AlarmStateManager.createStateChangeIntent(appContext, "INIT", instance, instance.alarmState))
                }
            } finally {
                result.finish()
            }
        }.start()
    }

    companion object {
        private const val TAG = "YoAlarmInitReceiver"

        /**
         * Turns the receiver on, so the system calls it from now on; a caller without a context
         * (a detached screen) leaves it as it is.
         */
        @JvmStatic
        fun init(context: Context?) {
            context ?: return
            val component = ComponentName(context, YoAlarmInitReceiver::class.java)
            // DONT_KILL_APP keeps the running process alive while the component state changes;
            // enabling a receiver that is already enabled changes nothing.
            context.packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }
}
