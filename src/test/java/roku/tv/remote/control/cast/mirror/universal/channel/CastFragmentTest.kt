/*
 * Tests the cast tab, which is reached by clicking tabCast and leaves CastFragment as
 * fragments[2]. One test checks that the three web pages are listed and that tapping one sends the
 * TV an input command. Another checks that Mirror opens the system cast settings only when some
 * activity handles them. A third checks that a picked video is served from the phone over HTTP and
 * reads back byte for byte.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import java.io.File
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.FragmentWifiCastBinding
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.CastFragment

class CastFragmentTest : AppTest() {
    private val CastFragment.views get() = viewBinding as FragmentWifiCastBinding

    private fun cast(activity: MainActivity): CastFragment {
        activity.getBinding().tabCast.performClick()
        return activity.fragments[2] as CastFragment
    }

    @Test
    fun webUrlsAreListedAndTapCastsOne() {
        connect()
        val fragment = cast(launch())
        val list = fragment.views.listWebUrl
        assertEquals(listOf("https://www.youtube.com/", "https://vimeo.com/", "https://www.twitch.tv/"), fragment.webUrlAdapter!!.data)
        // Row 1 is the second address in the list, so the command carries that address as u, with
        // t set to text/html.
        row(list, 1).performClick()
        waitForCommand("input?t=text/html&u=https://vimeo.com/")
    }

    @Test
    fun mirrorOpensCastSettingsWhereTheyExistElseShowsToastAndResumeMarksHidden() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val mirror = cast(activity).views.txMirror
        // At first nothing resolves the cast settings action, so the first click only shows the
        // toast; once addResolveInfoForIntent registers a handler, the second click starts it.
        mirror.performClick()
        assertEquals(activity.getString(R.string.no_screen_casting_function), ShadowToast.getTextOfLatestToast())
        val settings = Intent("android.settings.CAST_SETTINGS")
        shadowOf(activity.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Cast" } })
        mirror.performClick()
        assertEquals(settings.action, shadowOf(activity).nextStartedActivity.action)
        // The test expects hidden to be false after the first pause and resume following the
        // click, and true after the second.
        controller.pause().resume()
        assertFalse(CastDisplayState.hidden)
        controller.pause().resume()
        assertTrue(CastDisplayState.hidden)
    }

    @Test
    fun pickedVideoIsServedFromThePhoneAndCastToTheTv() {
        connect()
        val activity = launch()
        cast(activity).views.vVideo.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("video/*", pick.intent.type)
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        waitFor { tv.commands.any { it.startsWith("input?t=video/*&u=http://127.0.0.1:") } }
        val url = tv.commands.first { it.startsWith("input?t=video") }.substringAfter("&u=")
        val body = AppSettings.client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(video.readBytes(), body)
    }
}
