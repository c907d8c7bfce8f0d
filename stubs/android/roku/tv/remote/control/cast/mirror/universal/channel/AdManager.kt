/*
 * Every banner load fails at once; destroy just empties the container.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.app.Activity
import android.view.ViewGroup

/** Stands in for the ad service: it loads no banner and tells the callback so. */
object AdManager {
    interface BannerCallback {
        fun onBannerFailed()
    }

    fun loadAdaptiveBanner(activity: Activity, container: ViewGroup, placement: String, callback: BannerCallback) {
        callback.onBannerFailed()
    }

    fun pauseBanner(container: ViewGroup) {}

    fun resumeBanner(container: ViewGroup) {}

    fun destroyBanner(container: ViewGroup) {
        container.removeAllViews()
    }
}
