/*
 * Shared Robolectric setup for the screen tests. Before each test it starts a fresh TvStandIn,
 * points discovery at it through the ssdp.address system property, and resets the connection
 * settings and the click guard. After each test it stops voice streaming and closes the TV. The
 * helpers connect to the TV, send Wi-Fi state broadcasts, launch MainActivity and run the main
 * looper until a condition holds.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each test gets its own TV stand-in, found through SSDP on 127.0.0.1, and no connected TV. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var tv: TvStandIn
    val settings get() = AppSettings.SettingsHolder.get()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startTv() {
        tv = TvStandIn(0, 0)
        System.setProperty("ssdp.address", tv.ssdpAddress)
        settings.isConnected = false
        settings.isReady = false
        settings.address = ""
        // With the last click time at zero, a test's first tap always passes the guard, whatever
        // an earlier test pressed.
        ClickGuard.lastClickTime = 0
    }

    @After
    fun stopTv() {
        VoiceStreamManager.getInstance().stop()
        tv.close()
    }

    fun connect() = check(settings.connect(TvStandIn.NAME, tv.address))

    fun wifi(state: Int) =
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state))

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main thread until the condition holds; fails after 5 s. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out" }
            // Each pass runs the pending main-thread work and then sleeps 10 ms so that other
            // threads, such as the TV's, can answer; after 5 s the check fails the test.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The view of a list row, once the list has laid it out. */
    fun row(list: RecyclerView, position: Int): View {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun waitForCommand(command: String) = waitFor { command in tv.commands }
}
