/*
 * Checks that MainActivity opens showing only RemoteFragment, that each tab click leaves exactly
 * its own fragment visible, and that the connect label starts DLNASearchActivity.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.CastFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.ChannelFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.RemoteFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity

class MainActivityTest : AppTest() {
    @Test
    fun opensOnRemoteAndEachTabShowsItsScreenAndConnectOpensSearch() {
        val activity = launch()
        val binding = activity.getBinding()
        // Only visible fragments are counted, so added but hidden tabs drop out, and two screens
        // showing at once would fail the comparison.
        fun shown() = activity.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(RemoteFragment::class.java), shown())
        binding.tabChannel.performClick()
        assertEquals(listOf(ChannelFragment::class.java), shown())
        binding.tabCast.performClick()
        assertEquals(listOf(CastFragment::class.java), shown())
        binding.txConnect.performClick()
        assertEquals(DLNASearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
