/*
 * Unlike the other tests it does not extend AppTest, so it starts no TvStandIn and sets no
 * ssdp.address, and discovery must find a TV that is already running.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.ActivitySearchDeviceBinding
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.RemoteFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity

/** Starts the app against the running TV stand-in (README), connects to the first TV found and presses Home. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.getBinding().txConnect.performClick()
        // Builds the search activity from the intent MainActivity just started, as the system
        // would.
        val search = Robolectric.buildActivity(DLNASearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = (search.getBinding() as ActivitySearchDeviceBinding).deviceList
        while (list.findViewHolderForAdapterPosition(0) == null) idle()
        println("Found ${search.deviceAdapter.data}")
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        while (!search.isFinishing) idle()
        println("Connected to ${AppSettings.SettingsHolder.get().name}")
        (main.fragments[0] as RemoteFragment).binding.imgHome.performClick()
        // Fifty idle passes of about 20 ms each give the Home command roughly a second to reach
        // the TV.
        repeat(50) { idle() }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
