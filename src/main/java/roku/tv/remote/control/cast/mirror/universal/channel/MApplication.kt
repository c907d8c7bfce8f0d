/*
 * Sets up process-wide state at start. It keeps the application context for static access, seeds
 * the shared URL list from resources, and turns Wi-Fi state broadcasts into event bus messages.
 * saveConnection passes a TV to VoiceStreamManager.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import org.greenrobot.eventbus.EventBus

class MApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first so that getContext works for any code that runs later; as a lateinit, reading
        // it before this point throws.
        context = this
        // The value is replaced rather than the list mutated, which is what makes the StateFlow
        // notify its collectors.
        AppSettings.SettingsHolder.get().urls.value = ArrayList(resources.getStringArray(R.array.web_urls).asList())
        // Registered on the application, so it lasts as long as the process; nothing here
        // unregisters it.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the enabled and disabled states are forwarded; the enabling, disabling and
                // unknown states post nothing.
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_ENABLED -> EventBus.getDefault().post("wifi_enable")
                    WifiManager.WIFI_STATE_DISABLED -> EventBus.getDefault().post("wifi_disable")
                }
            }
        }, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext() = context

        /** Starts private listening on this TV. */
        @JvmStatic
        fun saveConnection(name: String, address: String) = VoiceStreamManager.getInstance().start(name, address)
    }
}
