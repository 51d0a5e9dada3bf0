package yo.alarm.lib

object AlarmService {
    @JvmField
    var isDebug = false
}
