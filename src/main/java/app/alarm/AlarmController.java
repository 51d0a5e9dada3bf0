/*
 * Runs a ringing alarm inside the main screen. An alarm instance id, from an intent or an
 * instance, is looked up; a notifier is then shown on the UI thread and an alarm prompt is opened
 * on the GL thread, and the prompt's result snoozes or dismisses the alarm. Snooze and dismiss
 * broadcast a state-change intent built by AlarmStateManager and then null alarmInstance, the
 * shared state that gates prompt results, back presses and pausing. A broadcast receiver
 * registered at start tears the alarm down when the done action arrives. After a dismiss while the
 * screen is held on, a wake timer re-arms until the system screen timeout has passed since the
 * last user interaction.
 */
package app.alarm;

import alarms.AlarmInstance;

import alarmui.AlarmNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.Analytics;
import app.util.compat.AndroidWindow;

import diagnostics.Diagnostics;

import java.util.concurrent.TimeUnit;

import logging.DebugLog;

import prompt.AlarmPrompt;

import report.ErrorReporter;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import d8.CountdownTimer;

import validation.Validate;

import yo.activity.MainActivity;
import yo.alarm.lib.AlarmService;
import yo.alarm.lib.AlarmStateManager;
import yo.host.YoHost;

public class AlarmController {
   /**
    * The alarm currently ringing, or null when none. Snooze, dismiss and the done broadcast each
    * null it, and prompt results, back presses and pauseAlarm check it first.
    */
   private AlarmInstance alarmInstance;
   private final MainFragment host;
   /**
    * The listener removes itself on the first finish, so each opened prompt delivers exactly one
    * result, and then hands the result to the UI thread.
    */
   private final EventListener promptListener = new EventListener() {
      // Result 1 snoozes and finishes the activity, and result 2 dismisses; any other value does
      // nothing. The two early returns drop a result that arrives after the host was dismissed or
      // after the alarm already ended, for example through the done broadcast.
      private void onPromptResult(int result) {
         if (AlarmController.this.host.isDismissed()) {
            return;
         }
         if (AlarmController.this.alarmInstance == null) {
            return;
         }
         if (result == 1) {
            AlarmController.this.snoozeAlarm("MAIN_DIALOG");
            AlarmController.this.getActivity().finish();
         } else if (result == 2) {
            AlarmController.this.dismissAlarm("MAIN_DIALOG");
         }
      }

      @Override
      public void onEvent(Object event) {
         AlarmPrompt alarmPrompt = AlarmController.this.getModel().getRoot().getScreen().getAlarmPrompt();
         alarmPrompt.onFinish.remove(this);
         // The result is read on the thread that fired onFinish and captured by value, so the
         // UI-thread lambda does not read the prompt again.
         int result = alarmPrompt.result;
         AlarmController.this.log("onAlarmPromptFinish: result=%d", result);
         AlarmController.this.getActivity().runOnUiThread(() -> this.onPromptResult(result));
      }
   };
   private BroadcastReceiver receiver;
   private AlarmNotifier notifier;
   /**
    * Milliseconds the screen may stay on after the last interaction. The constructor overwrites
    * the initial value with the system setting.
    */
   private long screenTimeout = 10000L;
   private CountdownTimer wakeTimer;

   public AlarmController(MainFragment host) {
      this.host = host;
      this.notifier = new AlarmNotifier(host.getActivity());
      this.screenTimeout = Settings.System.getLong(this.getActivity().getContentResolver(), "screen_off_timeout", -1L);
      long timeout = this.screenTimeout;
      // A missing setting reads as -1 and becomes one minute, that is 60000 ms.
      if (timeout == -1L) {
         this.screenTimeout = TimeUnit.MINUTES.toMillis(1L);
      }

   }

   private MainActivity getActivity() {
      return (MainActivity)this.host.getActivity();
   }

   private AndroidWindow getModel() {
      return this.host.getWin();
   }

   private void handleAlarmStart2(long alarmInstanceId) {
      // The receiver is registered even when the lookup below returns null, so a done broadcast
      // still reaches onAlarmDone in that case.
      this.registerReceiver();
      this.alarmInstance = AlarmInstance.getInstance(this.getActivity().getContentResolver(), alarmInstanceId);
      StringBuilder message = new StringBuilder();
      message.append("handleAlarmStart(), myAlarmInstance=");
      message.append(this.alarmInstance);
      message.append(", alarmInstanceId=");
      message.append(alarmInstanceId);
      this.log(message.toString());
      if (this.alarmInstance != null) {
         Validate.notNull(this.getModel().getGlThreadController(), "GL thread controller is null");
         this.getActivity().runOnUiThread(() -> this.showAlarm());
         // When the GL thread is not ready, the notifier is still shown but no prompt opens and
         // the state is only reported.
         if (!this.getModel().isGlThreadReady()) {
            ErrorReporter.Log2.report(new IllegalStateException("GL thread is not ready yet"));
         } else {
            this.getModel().getGlThreadController().post(() -> this.subscribeAlarm());
         }
      }
   }

   private void log(String message, Object... args) {
      StringBuilder text = new StringBuilder();
      text.append("MainAlarmController::");
      text.append(message);
      DebugLog.log(text.toString(), args);
   }

   private void onAlarmDone(Intent intent) {
      this.log("onAlarmDone: %s", intent.getStringExtra("reason"));
      // The receiver is unregistered first, so a later done broadcast is not handled until the
      // next start registers it again.
      this.unregisterReceiver2();
      if (this.alarmInstance == null) {
         this.log("MainAlarmController", "onAlarmDone: NO current alarm running!");
      } else {
         // With alarmInstance nulled here, any prompt result arriving afterwards is ignored by
         // onPromptResult.
         this.alarmInstance = null;
         // The prompt lives on the GL thread, so closing it is posted there, just as opening is.
         this.getModel().getGlThreadController().post(() -> this.closeAlarmPrompt());
         this.notifier.hide();
         if (this.getActivity().isKeepingScreenOn()) {
            this.getActivity().stopKeepingScreenOn();
         }

      }
   }

   private void registerReceiver() {
      // A second start while a receiver is registered keeps the existing receiver instead of
      // adding another.
      if (this.receiver == null) {
         this.log("registerReceiver");
         this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               if ("deskclock.ALARM_DONE".equals(intent.getAction())) {
                  AlarmController.this.onAlarmDone(intent);
               }

            }
         };
         FragmentActivity activity = this.host.requireActivity();
         IntentFilter filter = new IntentFilter("deskclock.ALARM_DONE");
         activity.registerReceiver(this.receiver, filter, 4);
      }
   }

   private void snoozeAlarm(String reason) {
      this.log("snoozeAlarm: %s", reason);
      Diagnostics.check();
      this.notifier.hide();
      if (this.getActivity().isKeepingScreenOn()) {
         this.getActivity().stopKeepingScreenOn();
      }

      StringBuilder action = new StringBuilder();
      action.append("SNOOZE_");
      action.append(reason);
      // The intent is built while alarmInstance is still set; nulling it first would put null into
      // the intent. The action is, for example, "SNOOZE_MAIN_DIALOG".
      Intent intent = AlarmStateManager.createStateChangeIntent(this.getActivity().getApplicationContext(), action.toString(), this.alarmInstance, 4);
      this.alarmInstance = null;
      this.getActivity().sendBroadcast(intent);
   }

   private void startWakeTimer(long delay) {
      this.log("startWakeTimer: %d sec", delay / 1000L);
      // Any running timer is stopped first, so at most one timer and one tick subscription exist.
      // The delay is in milliseconds and is logged in seconds, so 60000 logs as 60.
      this.stopWakeTimer();
      CountdownTimer timer = new CountdownTimer(delay, 1);
      this.wakeTimer = timer;
      timer.onTick.add(this.wakeTickListener);
      this.wakeTimer.start();
   }

   private void stopWakeTimer() {
      if (this.wakeTimer != null) {
         this.log("stopWakeTimer");
         this.wakeTimer.stop();
         this.wakeTimer.onTick.remove(this.wakeTickListener);
         this.wakeTimer = null;
      }
   }

   private void unregisterReceiver2() {
      // Does nothing when no receiver is registered, which lets dispose, pauseAlarm and
      // onAlarmDone all call it.
      if (this.receiver != null) {
         this.log("unRegisterReceiver");
         this.host.getActivity().unregisterReceiver(this.receiver);
         this.receiver = null;
      }
   }

   private void closeAlarmPrompt() {
      // Runs later on the GL thread, so it rechecks whether the host has been dismissed in the
      // meantime.
      if (this.host.isDismissed()) {
         return;
      }
      AlarmPrompt alarmPrompt = this.getModel().getRoot().getScreen().getAlarmPrompt();
      if (alarmPrompt.isOpen()) {
         alarmPrompt.close();
      }
   }

   public void dispose() {
      if (Analytics.debug) {
         this.log("dispose");
      }

      // The notifier is hidden before it is disposed.
      this.notifier.hide();
      this.notifier.dispose();
      this.stopWakeTimer();
      this.unregisterReceiver2();
   }

   private void dismissAlarm(String reason) {
      this.log("dismissAlarm()");
      Diagnostics.check();
      this.notifier.hide();
      // Unlike snooze, the screen is not released here. If it is held on, a wake timer of the full
      // screen timeout starts, and its ticks decide when to let go.
      AlarmInstance instance = this.alarmInstance;
      StringBuilder action = new StringBuilder();
      action.append("DISMISS_");
      action.append(reason);
      Intent intent = AlarmStateManager.createStateChangeIntent(this.getActivity().getApplicationContext(), action.toString(), instance, 7);
      this.alarmInstance = null;
      this.getActivity().sendBroadcast(intent);
      if (this.getActivity().isKeepingScreenOn()) {
         this.startWakeTimer(this.screenTimeout);
      }

   }

   public void handleAlarmInstance(AlarmInstance instance) {
      // Both entry points need the host model loaded; otherwise they throw IllegalStateException.
      if (YoHost.getInstance().isLoaded()) {
         this.handleAlarmStart2(instance.id);
      } else {
         throw new IllegalStateException("HostModel is not loaded yet");
      }
   }

   public void handleAlarmIntent2(Intent intent) {
      if (YoHost.getInstance().isLoaded()) {
         if (!intent.hasExtra("_id")) {
            this.log("handleAlarmIntent(), alarm intent has NO alarm instance id");
         } else {
            this.handleAlarmStart2(intent.getLongExtra("_id", -1L));
         }
      } else {
         throw new IllegalStateException("HostModel is not loaded yet");
      }
   }

   /**
    * A back press is kept while an alarm rings, so the prompt is answered rather than left.
    */
   public boolean onBackPressed() {
      return this.alarmInstance != null;
   }

   public boolean isServiceRunning() {
      return AlarmService.isRunning();
   }

   public void pauseAlarm() {
      this.stopWakeTimer();
      this.unregisterReceiver2();
      // Pausing a ringing alarm snoozes it with the action "SNOOZE_PAUSE" and then closes the
      // prompt on the GL thread.
      if (this.alarmInstance != null) {
         this.snoozeAlarm("PAUSE");
         this.getModel().getGlThreadController().post(() -> this.closeAlarmPrompt());
      }
   }

   private void showAlarm() {
      this.notifier.show(this.alarmInstance);
   }

   public void stopAlarmIfPlaying() {
      // Releases only the screen; alarmInstance, the notifier and the prompt are left as they are.
      if (this.getActivity().isKeepingScreenOn()) {
         this.getActivity().stopKeepingScreenOn();
      }

   }

   private void subscribeAlarm() {
      if (!this.host.isDismissed()) {
         AlarmPrompt alarmPrompt = this.getModel().getRoot().getScreen().getAlarmPrompt();
         // The listener is added before open is called, so the finish of this prompt is delivered
         // to it.
         alarmPrompt.onFinish.add(this.promptListener);
         alarmPrompt.open();
      }
   }

   private EventListener wakeTickListener = new EventListener() {
      public void onTick(Event event) {
         // Ignores a tick that arrives after the timer was stopped.
         if (AlarmController.this.wakeTimer == null) {
            return;
         }
         AlarmController.this.log("onWakeTimerTick::onEvent");
         // The timer is stopped before the check, so each tick either releases the screen or arms
         // one fresh timer.
         AlarmController.this.stopWakeTimer();
         if (AlarmController.this.getActivity().isKeepingScreenOn()) {
            // Let the screen turn off once the system timeout has passed since the last interaction
            long elapsed = System.currentTimeMillis() - AlarmController.this.host.getLastInteractionTime();
            // With a 60000 ms timeout and the last interaction 45000 ms ago, a new 15000 ms timer
            // starts. At 70000 ms ago the screen is released instead.
            if (elapsed >= AlarmController.this.screenTimeout) {
               AlarmController.this.getActivity().stopKeepingScreenOn();
               return;
            }
            AlarmController.this.startWakeTimer(AlarmController.this.screenTimeout - elapsed);
         }
      }

      @Override
      public void onEvent(Object event) {
         this.onTick((Event)event);
      }
   };
}
