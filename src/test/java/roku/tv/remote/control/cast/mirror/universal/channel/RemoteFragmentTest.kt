/*
 * Tests the remote tab, fragments[0], against the TvStandIn. It covers key presses with their
 * vibration and click guard, D-pad hold and tap, the remembered touchpad mode and fling
 * directions, and voice input with and without a speech recognizer. It also covers private
 * listening through VoiceStreamManager, with its permission and headset rules, and the rating
 * dialog. Each check waits for the command text the TV records, such as keypress KEYCODE_HOME.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.FragmentWifiRemoteBinding
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.RemoteFragment

class RemoteFragmentTest : AppTest() {
    private val manager get() = VoiceStreamManager.getInstance()

    private fun remote() = launch().fragments[0] as RemoteFragment

    /**
     * Listening needs POST_NOTIFICATIONS; without it a listener click leaves streaming off.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * The state extra is 1 for plugged in and 0 for unplugged.
     */
    private fun plug(state: Int) = app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state))

    private fun listenIcon(binding: FragmentWifiRemoteBinding) = shadowOf(binding.imgListener.drawable).createdFromResId

    private fun touch(view: View, action: Int, x: Float = 0f, y: Float = 0f, time: Long = 0) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    @Test
    fun keySendsItsNameWithABuzzAndPressesWithin200msAreDropped() {
        connect()
        val binding = remote().binding
        binding.imgHome.performClick()
        // Robolectric's clock does not move between these two clicks, so Back falls inside the
        // guard window and only Home reaches the TV; resetting lastClickTime then lets Volume Up
        // through.
        binding.imgBack.performClick()
        waitForCommand("keypress KEYCODE_HOME")
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertEquals(80, shadowOf(vibrator).milliseconds)
        ClickGuard.lastClickTime = 0
        binding.imgVolUp.performClick()
        waitForCommand("keypress KEYCODE_VOLUME_UP")
        assertFalse("keypress KEYCODE_BACK" in tv.commands)
    }

    @Test
    fun dpadHoldSendsDownThenUpAndTapSendsPress() {
        connect()
        val up = remote().binding.imgDirUp
        // A long click sends keydown and the next ACTION_UP sends keyup, with no keypress; a later
        // ACTION_UP with no long click before it counts as a tap and sends keypress.
        up.performLongClick()
        touch(up, MotionEvent.ACTION_UP)
        waitForCommand("keyup KEYCODE_DPAD_UP")
        assertEquals(listOf("keydown KEYCODE_DPAD_UP", "keyup KEYCODE_DPAD_UP"), tv.commands.filter { it.startsWith("key") })
        touch(up, MotionEvent.ACTION_UP)
        waitForCommand("keypress KEYCODE_DPAD_UP")
    }

    @Test
    fun touchpadSwitchIsRememberedAndTapSendsCenter() {
        connect()
        val binding = remote().binding
        binding.imgDirTouchpadSwitch.performClick()
        assertEquals(View.VISIBLE, binding.groupTouchpad.visibility)
        // The second launch builds a new RemoteFragment that must still show the touchpad, so the
        // mode is stored outside the fragment.
        val restored = remote().binding
        assertTrue(restored.imgDirTouchpadSwitch.isSelected)
        assertEquals(View.INVISIBLE, restored.groupDir.visibility)
        touch(restored.imgTouchpad, MotionEvent.ACTION_DOWN)
        // Down and then up 50 ms later with no movement is a tap, which sends DPAD_CENTER.
        touch(restored.imgTouchpad, MotionEvent.ACTION_UP, time = 50)
        waitForCommand("keypress KEYCODE_DPAD_CENTER")
    }

    @Test
    fun flingPicksTheDominantAxisAndTiesGoVertical() {
        connect()
        val pad = remote().binding.imgTouchpad
        fun fling(dx: Float, dy: Float) {
            ClickGuard.lastClickTime = 0
            touch(pad, MotionEvent.ACTION_DOWN, 200f, 200f)
            touch(pad, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 10)
            touch(pad, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 20)
        }
        // With dx -120 and dy 40, the horizontal distance is larger, which gives LEFT; with 30 and
        // 30 the two tie, the tie goes vertical, and a positive dy means DOWN.
        fling(-120f, 40f)
        waitForCommand("keypress KEYCODE_DPAD_LEFT")
        fling(30f, 30f)
        waitForCommand("keypress KEYCODE_DPAD_DOWN")
    }

    @Test
    fun withoutSpeechEngineVoiceOpensKeyboardThatTypesEachCharacter() {
        connect()
        remote().binding.imgVoice.performClick()
        val dialog = ShadowDialog.getLatestDialog() as KeyboardDialog
        // The first send, with the field empty, sends nothing; after typing hi, each character
        // goes as its own Lit_ keypress, in order.
        dialog.findViewById<View>(R.id.btn_send).performClick()
        dialog.findViewById<EditText>(R.id.et_input).setText("hi")
        dialog.findViewById<View>(R.id.btn_send).performClick()
        waitForCommand("keypress Lit_i")
        assertEquals(listOf("keypress Lit_h", "keypress Lit_i"), tv.commands.filter { it.startsWith("key") })
    }

    @Test
    fun withSpeechEngineVoiceSendsVoiceAssist() {
        connect()
        // Any activity that answers RECOGNIZE_SPEECH counts as a speech engine, and then the voice
        // button sends VOICE_ASSIST instead of opening KeyboardDialog.
        shadowOf(app.packageManager)
            .addResolveInfoForIntent(Intent("android.speech.action.RECOGNIZE_SPEECH"), ResolveInfo())
        remote().binding.imgVoice.performClick()
        waitForCommand("keypress KEYCODE_VOICE_ASSIST")
    }

    @Test
    fun listeningNeedsPermissionThenPlaysTheTvAudioUntilToggledOff() {
        connect()
        val binding = remote().binding
        binding.vListener.performClick()
        assertFalse(manager.isStreaming)
        grant()
        val heard = AtomicBoolean()
        // Sets heard once any non-zero byte is written to an AudioTrack, which shows the TV's
        // audio is actually being played.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> if (data.any { it != 0.toByte() }) heard.set(true) }
        binding.vListener.performClick()
        assertEquals(app.getString(R.string.private_listener), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_listen_on, listenIcon(binding))
        waitFor { heard.get() }
        binding.vListener.performClick()
        assertFalse(manager.isStreaming)
        assertEquals(R.drawable.ic_listen_off, listenIcon(binding))
    }

    @Test
    fun headsetSwitchesListeningTvClosingStopsItAndStartMovesItToANewTv() {
        grant()
        connect()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val binding = (controller.get().fragments[0] as RemoteFragment).binding
        // A plugged-in headset starts listening and unplugging stops it; closing the stream from
        // the TV side also stops it and resets the icon.
        plug(1)
        waitFor { tv.stream != null }
        plug(0)
        waitFor { !manager.isStreaming }
        plug(1)
        waitFor { tv.stream != null }
        tv.closeStream()
        waitFor { listenIcon(binding) == R.drawable.ic_listen_off }
        assertFalse(manager.isStreaming)
        // With a headset plugged in and another TV connected, stopping and starting the activity
        // must move listening to the new TV's address.
        plug(1)
        TvStandIn(0, 0).use { other ->
            settings.connect("Other", other.address)
            controller.stop().start()
            waitFor { other.commands.any { it.startsWith("listen") } }
            assertEquals(other.address, manager.remoteAddress)
        }
    }

    @Test
    fun highRatingOpensStorePageLowRatingShowsThanksAndCloseDismisses() {
        grant()
        val activity = launch()
        val remote = activity.fragments[0] as RemoteFragment
        fun rate(stars: Int) {
            remote.showRateDialog()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<RatingBar>(R.id.rating_bar).rating = stars.toFloat()
            dialog.findViewById<View>(R.id.btn_send).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        // Five stars marks the app rated, opens this package's store page and sets the rate and
        // ad-shown flags; two stars instead shows RateResultDialog and starts no activity.
        rate(5)
        assertTrue(PrefsUtils.getBoolean(activity, "vsray_rated", false))
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(PrefsUtils.getBoolean(activity, "rate", false))
        assertTrue(AdSettings.SettingsHolder.get().isAdShown)
        rate(2)
        assertTrue(ShadowDialog.getLatestDialog() is RateResultDialog)
        assertNull(shadowOf(activity).nextStartedActivity)
        remote.showRateDialog()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
    }
}
