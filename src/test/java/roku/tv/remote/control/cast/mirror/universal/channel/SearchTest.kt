/*
 * Tests DLNASearchActivity against the TvStandIn. A found TV is listed, and tapping it connects
 * and finishes with RESULT_OK. If nothing answers within SearchPresenter.SEARCH_MILLIS, a
 * not-found state shows with help and a retry that searches again. With Wi-Fi off the screen shows
 * network disabled, and Wi-Fi events switch between states.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.ActivitySearchDeviceBinding
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity

class SearchTest : AppTest() {
    private fun search() = Robolectric.buildActivity(DLNASearchActivity::class.java).setup().get()

    private val DLNASearchActivity.views get() = getBinding() as ActivitySearchDeviceBinding

    @Test
    fun foundTvIsListedAndTapConnectsAndReturnsOk() {
        val activity = search()
        assertEquals(View.GONE, activity.views.adContainer.visibility)
        // Adapter rows are pairs of name and address, and here the only row is the TvStandIn.
        waitFor { activity.deviceAdapter.data == listOf(Pair(TvStandIn.NAME, tv.address)) }
        assertEquals(View.VISIBLE, activity.views.deviceList.visibility)
        assertEquals(View.GONE, activity.views.searchingGroup.visibility)
        row(activity.views.deviceList, 0).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(tv.address, settings.address)
        assertTrue(settings.isConnected)
    }

    @Test
    fun noAnswerShowsNotFoundWithHelpAndRetrySearchesAgain() {
        // With the TV closed before launch, nothing answers, so SEARCH_MILLIS of looper time ends
        // in the not-found state.
        tv.close()
        val activity = search()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SearchPresenter.SEARCH_MILLIS))
        val views = activity.views
        assertEquals(activity.getString(R.string.search_not_found), views.statusText.text)
        views.titleBar.rightView.performClick()
        assertEquals(View.VISIBLE, views.hiddenTipView.visibility)
        views.actionButton.performClick()
        assertEquals(View.VISIBLE, views.hiddenHintView.visibility)
        // The old TV is closed, so retrying needs a new one and ssdp.address pointing at it.
        tv = TvStandIn(0, 0)
        System.setProperty("ssdp.address", tv.ssdpAddress)
        views.retryButton.performClick()
        assertEquals(View.VISIBLE, views.searchingGroup.visibility)
        waitFor { activity.deviceAdapter.data.size == 1 }
        // Child 0 of the title bar is its exit label, which finishes the activity.
        views.titleBar.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Suppress("DEPRECATION")
    fun wifiOffShowsNetworkDisabledAndWifiEventsSwitchStates() {
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.isWifiEnabled = false
        val activity = search()
        val views = activity.views
        assertEquals(activity.getString(R.string.search_net_disable), views.statusText.text)
        wifi(WifiManager.WIFI_STATE_ENABLED)
        waitFor { views.deviceList.visibility == View.VISIBLE }
        assertEquals(View.GONE, views.statusText.visibility)
        wifi(WifiManager.WIFI_STATE_DISABLED)
        waitFor { views.statusText.visibility == View.VISIBLE }
        // After Wi-Fi goes off, the presenter must have dropped its search timer.
        assertNull((activity.presenter as SearchPresenter).searchTimer)
    }
}
