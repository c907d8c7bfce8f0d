/*
 * Logs event names only.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.util.Log

/** Stands in for the analytics service: events only go to the log. */
object Analytics {
    @JvmStatic
    fun logEvent(name: String) {
        Log.i("Analytics", name)
    }
}
