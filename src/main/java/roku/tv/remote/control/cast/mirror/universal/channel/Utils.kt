/*
 * Helpers for the whole process: small singletons that hold UI flags, a shared-preferences
 * wrapper, and permission and Wi-Fi checks. Top-level functions send key presses, start listening
 * and open store links through the shared settings.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat

object ClickGuard {
    var lastClickTime = 0L
}

object CastDisplayState {
    @JvmField
    var hidden = true
}

class AdSettings {
    var isAdShown = false

    object SettingsHolder {
        private val instance = AdSettings()

        fun get() = instance
    }
}

object PrefsUtils {
    /**
     * Every call uses the same "prefs" file, which is private to the app.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /**
     * apply writes in the background, but getBoolean sees the new value at once.
     */
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun getBoolean(context: Context, key: String, default: Boolean) = prefs(context).getBoolean(key, default)
}

object PermissionUtils {
    /**
     * Below API 33 notifications need no runtime permission, so the check passes without asking.
     */
    fun hasPermission(context: Context) = Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isWifiEnabled(context: Context) =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
}

/** Presses (down) or releases a key on the TV. */
suspend fun sendVibrateKey(down: Boolean, key: String) =
    AppSettings.SettingsHolder.get().sendKey(if (down) "keydown" else "keyup", key)

/** Starts listening on the TV that is now selected. */
fun restartListen() = with(AppSettings.SettingsHolder.get()) { MApplication.saveConnection(name, address) }

/** The app's page in the store app, or on the store's web site where no store app answers. */
fun openStorePage(activity: Activity, packageName: String) {
    try {
        // The market scheme opens an installed store app. If there is none, startActivity throws
        // and the web page is opened instead.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
