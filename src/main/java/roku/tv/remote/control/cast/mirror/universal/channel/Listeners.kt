/*
 * Small listeners that link UI events to the shared AppSettings and the event bus. A channel row
 * tap launches the channel, and a store button tap requests an install and announces it. A failed
 * banner hides its container, and headset broadcasts are turned into a plugged-in flag.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import org.greenrobot.eventbus.EventBus
import roku.tv.remote.control.cast.mirror.universal.channel.adapter.OnItemClickListener
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.ChannelFragment

/** Launches the tapped channel on the TV. */
class ItemClickListener(val fragment: ChannelFragment) : OnItemClickListener {
    override fun onItemClick(item: Any?) {
        // launch posts on its own thread, so the tap returns at once and any failure is not
        // reported.
        AppSettings.SettingsHolder.get().launch((item as ChannelItem).id)
    }
}

/** Opens the channel's store page on the TV, then has the list reloaded. */
class ItemChildClickListener(val fragment: ChannelFragment) : OnItemClickListener {
    override fun onItemClick(item: Any?) {
        val settings = AppSettings.SettingsHolder.get()
        settings.install((item as ChannelItem).id)
        // The flag is set before the event is posted, so subscribers already see it as true.
        settings.isRemoveFirstStore = true
        EventBus.getDefault().post("remove_store_install")
    }
}

/** Hides the activity's ad container when no banner loads. */
class ConnectCallback(private val activity: Activity) : AdManager.BannerCallback {
    override fun onBannerFailed() {
        // If the layout has no ad_container, findViewById returns null and nothing happens.
        activity.findViewById<View>(R.id.ad_container)?.visibility = View.GONE
    }
}

/** Passes on whether a headset is plugged in. */
class HeadsetReceiver(private val callback: (Boolean) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // state is 1 when a headset is plugged in. A missing extra defaults to 0 and is read as
        // unplugged.
        callback(intent.getIntExtra("state", 0) == 1)
    }
}
