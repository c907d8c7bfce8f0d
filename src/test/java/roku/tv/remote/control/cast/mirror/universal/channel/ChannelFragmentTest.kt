/*
 * Tests the channel tab, which is fragments[1]. The empty view shows while no TV is connected.
 * Once a TV is connected, its channels are listed and tapping one sends launch. The store button
 * sends install and then triggers a fresh apps query. Turning Wi-Fi off clears the list.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.ChannelFragment

class ChannelFragmentTest : AppTest() {
    private fun channels(): ChannelFragment {
        val activity = launch()
        activity.getBinding().tabChannel.performClick()
        return activity.fragments[1] as ChannelFragment
    }

    private fun names(fragment: ChannelFragment) = fragment.adapter!!.data.map { it!!.name }

    @Test
    fun withoutTvTheEmptyViewShows() {
        val fragment = channels()
        assertEquals(View.VISIBLE, fragment.emptyView!!.visibility)
        wifi(WifiManager.WIFI_STATE_ENABLED)
        // Turning Wi-Fi on inflates the loading stub. The detach and attach that follow run
        // onDestroyView and onCreateView, which gives a new binding with unused stubs, so both
        // views must be inflated again into the new root.
        waitFor { fragment.loadingView != null }
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(fragment.binding.root, fragment.emptyView!!.parent)
        wifi(WifiManager.WIFI_STATE_ENABLED)
        waitFor { fragment.loadingView?.parent == fragment.binding.root }
    }

    @Test
    fun connectingListsTheTvChannelsAndTapLaunchesOne() {
        val fragment = channels()
        connect()
        waitFor { names(fragment) == listOf("Movies", "News", "Sports") }
        assertEquals(View.VISIBLE, fragment.binding.listChannel.visibility)
        // Row 1 is News, which the TvStandIn knows as 12; row 0's store button likewise sends
        // install 11.
        row(fragment.binding.listChannel, 1).performClick()
        waitForCommand("launch 12")
    }

    @Test
    fun storeButtonOpensTheStorePageOnTheTvAndReloadsTheList() {
        val fragment = channels()
        connect()
        waitFor { names(fragment).size == 3 }
        val queries = tv.commands.count { it == "query apps" }
        row(fragment.binding.listChannel, 0).findViewById<View>(R.id.btn_store).performClick()
        waitForCommand("install 11")
        assertFalse(AppSettings.SettingsHolder.get().isRemoveFirstStore)
        // 500 ms of looper time lets the reload run, which shows up as one more query apps command
        // than was counted before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitFor { tv.commands.count { it == "query apps" } > queries }
    }

    @Test
    fun wifiOffClearsTheListAndShowsTheEmptyView() {
        val fragment = channels()
        connect()
        waitFor { names(fragment).size == 3 }
        wifi(WifiManager.WIFI_STATE_DISABLED)
        waitFor { fragment.adapter!!.data.isEmpty() }
        assertEquals(View.VISIBLE, fragment.emptyView!!.visibility)
    }
}
