package widget2

import android.widget.RemoteViews
import rs.lib.mp.event.createListener
import d8.CountdownTimer
import yo.app.R
import yo.lib.mp.model.weather.WeatherUtil
import yo.widget.WidgetController

/**
 * Keeps the weather update time text fresh: the widget is redrawn each time the weather age passes a whole minute.
 */
class WidgetRefresher(controller: WidgetController) : WidgetBase(controller) {
    private val listener = createListener { onUpdateRequested() }
    private val timer = CountdownTimer(1000)

    override fun onStart() {
        timer.onTick.addListener(listener)
        // Only listener registration happens here; the first countdown starts from updateViews.
        timer.stop()
    }

    override fun onStop() {
        timer.onTick.removeListener(listener)
    }

    override fun updateViews(views: RemoteViews?) {
        updateTimeText(views)
        // Every redraw reschedules the timer, so the countdown is always measured from the weather
        // age at the last draw.
        scheduleNextUpdate()
    }

    private fun onUpdateRequested() {
        controller.updateWidget()
        scheduleNextUpdate()
    }

    private fun updateTimeText(views: RemoteViews?) {
        if (views == null) return
        views.setTextViewText(R.id.update_time, WeatherUtil.formatUpdateTimeWhen(controller.widgetModel.model.weather.updateTime.value))
    }

    private fun scheduleNextUpdate() {
        val weather = controller.widgetModel.model.weather
        timer.stop()
        val weatherAgeSec = WeatherUtil.getWeatherAgeSec(weather)
        // An age of -1 means it is unknown; the timer stays stopped until the next redraw.
        if (weatherAgeSec == -1L) return
        // fire one second after the weather age reaches the next whole minute
        val timeoutSec = 60 - weatherAgeSec % 60 + 1
        timer.setDelay(timeoutSec * 1000)
        timer.start()
    }
}
