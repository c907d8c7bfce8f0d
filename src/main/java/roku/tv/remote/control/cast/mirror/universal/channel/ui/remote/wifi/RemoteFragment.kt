/*
 * Drives a TV remote screen that turns button taps, d-pad long presses and touchpad gestures into
 * key commands sent through the current AppSettings.SettingsHolder connection, and typed text
 * through the keyboard dialog. setupViews wires every control, registers a headset-plug receiver
 * and restores the saved d-pad or touchpad choice. The private-listening indicator is kept in step
 * with VoiceStreamManager from four places: the listener button, headset plug events, the
 * "listen_off" event-bus message and onStart. onDestroyView tears down the shared
 * VoiceStreamManager resources only when it is not streaming, then unregisters the receiver and
 * drops dialog and detector references.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import roku.tv.remote.control.cast.mirror.universal.channel.AdSettings
import roku.tv.remote.control.cast.mirror.universal.channel.AppSettings
import roku.tv.remote.control.cast.mirror.universal.channel.Analytics
import roku.tv.remote.control.cast.mirror.universal.channel.ClickGuard
import roku.tv.remote.control.cast.mirror.universal.channel.HeadsetReceiver
import roku.tv.remote.control.cast.mirror.universal.channel.KeyboardDialog
import roku.tv.remote.control.cast.mirror.universal.channel.KeyboardListener
import roku.tv.remote.control.cast.mirror.universal.channel.MApplication
import roku.tv.remote.control.cast.mirror.universal.channel.PermissionUtils
import roku.tv.remote.control.cast.mirror.universal.channel.PrefsUtils
import roku.tv.remote.control.cast.mirror.universal.channel.R
import roku.tv.remote.control.cast.mirror.universal.channel.RateDialog
import roku.tv.remote.control.cast.mirror.universal.channel.RateListener
import roku.tv.remote.control.cast.mirror.universal.channel.RateResultDialog
import roku.tv.remote.control.cast.mirror.universal.channel.VoiceStreamManager
import roku.tv.remote.control.cast.mirror.universal.channel.base.BaseFragment
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.FragmentWifiRemoteBinding
import roku.tv.remote.control.cast.mirror.universal.channel.openStorePage
import roku.tv.remote.control.cast.mirror.universal.channel.restartListen
import roku.tv.remote.control.cast.mirror.universal.channel.sendVibrateKey

class RemoteFragment: BaseFragment<FragmentWifiRemoteBinding>() {

    /**
     * Only one keyboard dialog is kept; showKeyboardDialog dismisses the old one before replacing
     * it.
     */
    private var keyboardDialog: KeyboardDialog? = null
    private var headsetReceiver: HeadsetReceiver? = null
    /**
     * Filled in by setupViews; decides whether imgVoice sends the voice-assist key or opens the
     * keyboard dialog.
     */
    private var voiceAvailable = false
    private var gestureDetector: GestureDetector? = null
    private var rateDialog: RateDialog? = null
    private var rateResultDialog: RateResultDialog? = null
    /**
     * Shared by all four d-pad buttons: set by a long press so the following finger lift sends the
     * release form of the key instead of a plain tap.
     */
    private var pendingState:Boolean = false

    companion object{
        const val REQUEST_NONE = 0
    }

    override fun isBannerAllowed(): Boolean = true
    override fun isAdAllowed(): Boolean = true
    override fun usesEventBus(): Boolean = true

    override fun inflateBinding(): FragmentWifiRemoteBinding = FragmentWifiRemoteBinding.inflate(layoutInflater)
    override fun setupViews() {
        // 检查是否有语音识别引擎
        voiceAvailable =
            try {
                // Probes for any activity that can handle a speech-recognition intent; a non-null
                // resolveActivity result means a recognizer is installed, and any exception counts
                // as not available.
                val intent = Intent("android.speech.action.RECOGNIZE_SPEECH").apply {
                    putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
                }
                MApplication.getContext().packageManager
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
            } catch (e: Exception) { false }

        if (!voiceAvailable) {
            // 无语音识别引擎：语音按钮显示键盘图标，隐藏键盘按钮
            binding.imgVoice.setImageResource(R.drawable.ic_keyboard)
            binding.imgKeyboard.visibility = View.GONE
        } else {
            // 有语音识别引擎：显示语音图标
            binding.imgVoice.setImageResource(R.drawable.ic_voice)
            binding.imgKeyboard.visibility = View.VISIBLE
        }

        // switch between direction pad and touchpad
        binding.imgDirTouchpadSwitch.setOnClickListener {
            // The selected state of the switch is the source of truth: flipping it, saving it
            // under "touchpad_status" and swapping the two groups keeps the view and the stored
            // preference in step.
            val touchpad = !binding.imgDirTouchpadSwitch.isSelected
            PrefsUtils.putBoolean(requireContext(), "touchpad_status", touchpad)
            binding.imgDirTouchpadSwitch.isSelected = touchpad
            // INVISIBLE rather than GONE keeps the hidden group's space, so the layout does not
            // shift when switching.
            binding.groupDir.visibility = if (touchpad) View.INVISIBLE else View.VISIBLE
            binding.groupTouchpad.visibility = if (touchpad) View.VISIBLE else View.INVISIBLE
        }
        binding.imgSearch.setOnClickListener { sendKey("KEYCODE_SEARCH") }
        binding.imgPower.setOnClickListener { sendKey("KEYCODE_TV_POWER") }
        binding.imgBack.setOnClickListener { sendKey("KEYCODE_BACK") }
        binding.imgHome.setOnClickListener { sendKey("KEYCODE_HOME") }
        binding.imgAny.setOnClickListener { sendKey("KEYCODE_INFO") }
        // private listening
        binding.vListener.setOnClickListener {
            // Toggles against the live streaming state rather than the icon, so the button and
            // VoiceStreamManager cannot drift apart.
            updateListenState(!VoiceStreamManager.getInstance().isStreaming)
        }
        binding.imgRefresh.setOnClickListener { sendKey("KEYCODE_REFRESH") }
        binding.imgKeyboard.setOnClickListener { showKeyboardDialog() }
        binding.imgVoice.setOnClickListener {
            if (voiceAvailable) {
                sendKey("KEYCODE_VOICE_ASSIST")
            } else {
                showKeyboardDialog()
            }
        }
        binding.imgRewind.setOnClickListener { sendKey("KEYCODE_MEDIA_REWIND") }
        binding.imgPlayPause.setOnClickListener { sendKey("KEYCODE_MEDIA_PLAY_PAUSE") }
        binding.imgForward.setOnClickListener { sendKey("KEYCODE_MEDIA_FAST_FORWARD") }
        binding.imgMute.setOnClickListener { sendKey("KEYCODE_VOLUME_MUTE") }
        binding.imgVolUp.setOnClickListener { sendKey("KEYCODE_VOLUME_UP") }
        binding.imgVolDown.setOnClickListener { sendKey("KEYCODE_VOLUME_DOWN") }

        // Long press holds the key down until the finger is lifted; a short tap sends it once
        binding.imgDirUp.setOnLongClickListener {
            // Marks that a long press happened, so the touch listener below sends the matching
            // release on lift instead of a second tap.
            pendingState = true
            // The true flag is both passed to sendVibrateKey and used to buzz once; the release
            // call passes false and stays silent.
            sendKeyAndVibrate("KEYCODE_DPAD_UP", true)
            true
        }
        // On lift after a long press, the release is sent and the flag cleared; on a plain lift, a
        // single key is sent; a cancel without a long press sends nothing. Returning false lets
        // the view still detect the long click.
        binding.imgDirUp.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (pendingState) {
                    pendingState = false
                    sendKeyAndVibrate("KEYCODE_DPAD_UP", false)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    sendKey("KEYCODE_DPAD_UP")
                }
            }
            false
        }

        binding.imgDirBottom.setOnLongClickListener {
            pendingState = true
            sendKeyAndVibrate("KEYCODE_DPAD_DOWN", true)
            true
        }
        binding.imgDirBottom.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (pendingState) {
                    pendingState = false
                    sendKeyAndVibrate("KEYCODE_DPAD_DOWN", false)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    sendKey("KEYCODE_DPAD_DOWN")
                }
            }
            false
        }

        binding.imgDirLeft.setOnLongClickListener {
            pendingState = true
            sendKeyAndVibrate("KEYCODE_DPAD_LEFT", true)
            true
        }
        binding.imgDirLeft.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (pendingState) {
                    pendingState = false
                    sendKeyAndVibrate("KEYCODE_DPAD_LEFT", false)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    sendKey("KEYCODE_DPAD_LEFT")
                }
            }
            false
        }

        binding.imgDirRight.setOnLongClickListener {
            pendingState = true
            sendKeyAndVibrate("KEYCODE_DPAD_RIGHT", true)
            true
        }
        binding.imgDirRight.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (pendingState) {
                    pendingState = false
                    sendKeyAndVibrate("KEYCODE_DPAD_RIGHT", false)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    sendKey("KEYCODE_DPAD_RIGHT")
                }
            }
            false
        }

        binding.txDirOk.setOnClickListener { sendKey("KEYCODE_DPAD_CENTER") }

        // touchpad: tap selects, swipe moves
        binding.imgTouchpad.post {
            // Built inside post so it runs after the view is attached and requireContext is valid;
            // until then the touch listener falls back to false.
            gestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
                // Returning true from onDown is what lets the detector go on to report taps and
                // flings for the same gesture.
                override fun onDown(e: MotionEvent): Boolean = true

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    sendKey("KEYCODE_DPAD_CENTER")
                    return true
                }

                override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    // Without a starting event the direction cannot be computed, so the fling is
                    // not consumed.
                    if (e1 == null) return false
                    val dx = e2.x - e1.x
                    val dy = e2.y - e1.y
                    // The dominant axis wins: a swipe from (100,100) to (160,120) gives dx=60,
                    // dy=20, so RIGHT is sent; equal magnitudes fall to the vertical branch.
                    if (abs(dx) > abs(dy)) {
                        sendKey(if (dx > 0) "KEYCODE_DPAD_RIGHT" else "KEYCODE_DPAD_LEFT")
                    } else {
                        sendKey(if (dy > 0) "KEYCODE_DPAD_DOWN" else "KEYCODE_DPAD_UP")
                    }
                    return true
                }
            })
            binding.imgTouchpad.setOnTouchListener { _, event ->
                gestureDetector?.onTouchEvent(event) ?: false
            }
        }

        // Headset plug changes feed the same updateListenState path as the listener button.
        headsetReceiver = HeadsetReceiver { state -> updateListenState(state) }
        val filter =  IntentFilter(Intent.ACTION_HEADSET_PLUG)

        requireContext().registerReceiver(headsetReceiver, filter)

        // Restores the last saved mode; defaults to the d-pad when nothing is stored.
        if (PrefsUtils.getBoolean(requireContext(), "touchpad_status", false)) {
            binding.imgDirTouchpadSwitch.isSelected = true
            binding.groupDir.visibility = View.INVISIBLE
            binding.groupTouchpad.visibility = View.VISIBLE
        } else {
            binding.imgDirTouchpadSwitch.isSelected = false
            binding.groupDir.visibility = View.VISIBLE
            binding.groupTouchpad.visibility = View.INVISIBLE
        }
    }

    /**
     * Drops any key within 200 ms of the last accepted one, measured against the shared
     * ClickGuard.lastClickTime; for example, a second tap 150 ms after the first is ignored, and
     * one at 250 ms is sent.
     */
    fun sendKey(key: String) {
        if (System.currentTimeMillis() - ClickGuard.lastClickTime < 200) return
        ClickGuard.lastClickTime = System.currentTimeMillis()
        // Vibration and the send both run in a coroutine tied to the fragment lifecycle, so sends
        // are abandoned if the view's owner is destroyed.
        lifecycleScope.launch {
            if (AppSettings.isVibrateEnabled) {
                (MApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)
                    ?.vibrate(80)
            }
            AppSettings.SettingsHolder.get().sendKeyCommand(key)
        }
    }

    /**
     * Bypasses the 200 ms guard used by sendKey, so a press and its release are never swallowed;
     * vibrates only for the pressed call and only when vibration is enabled.
     */
    fun sendKeyAndVibrate(key: String, vibrate: Boolean) {
        if (vibrate && AppSettings.isVibrateEnabled) {
            (MApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)
                ?.vibrate(80)
        }
        lifecycleScope.launch {
            sendVibrateKey(vibrate, key)
        }
    }

    fun showKeyboardDialog() {
        keyboardDialog?.dismiss()
        keyboardDialog = KeyboardDialog(requireContext(), object : KeyboardListener {
            override fun onTextConfirmed(text: String) {
                // The dialog is closed before the text is sent, and the send runs on the IO
                // dispatcher to keep network work off the main thread.
                keyboardDialog?.dismiss()
                lifecycleScope.launch {
                    val settings = AppSettings.SettingsHolder.get()
                    withContext(Dispatchers.IO) {
                        settings.sendText(text)
                    }
                }
            }
        })
        keyboardDialog?.show()
    }

    fun showRateDialog() {
        // Guards against building a dialog with requireContext when the fragment is detached,
        // which would throw.
        if (!isAdded) return

        rateDialog?.dismiss()

        rateDialog = RateDialog(requireContext(), object : RateListener {
            override fun onRate(stars: Int) {
                if (!isAdded) return

                lifecycleScope.launch {
                    // The short delay lets the star selection stay visible before the dialog
                    // closes.
                    delay(300)

                    rateDialog?.dismiss()

                    // Four or five stars records the "vsray_rated" flag and opens the store page;
                    // one to three stars opens the result dialog with the star count instead.
                    if (stars >= 4) {
                        val activity = requireActivity()
                        PrefsUtils.putBoolean(activity, "vsray_rated", true)
                        openStorePage(activity, activity.packageName)
                    } else {
                        rateResultDialog?.dismiss()
                        rateResultDialog = RateResultDialog(
                            requireContext(),
                            stars
                        )
                        rateResultDialog?.show()
                    }
                }
                // These writes run immediately, before the delayed coroutine above, so the rate
                // flag and ad state are stored even if the fragment leaves during the delay.
                val settings = AdSettings.SettingsHolder.get()
                settings.isAdShown = true
                PrefsUtils.putBoolean(requireContext(), "rate", true)
            }

            override fun onClose() {
                if (!isAdded) return
                rateDialog?.dismiss()
            }
        })
        rateDialog?.show()
    }

    /**
     * Every call buzzes first when enabled, including calls that return early without changing
     * anything.
     */
    fun updateListenState(state: Boolean) {
        if (AppSettings.isVibrateEnabled) {
            (MApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(80)
        }

        if (state) {
            // Turning on requires the permission and a live connection; if either is missing, the
            // method returns and leaves the icon as it was. Any exception here is treated as a
            // failed start and resets to the off state.
            try {
                val canAccess = PermissionUtils.hasPermission(requireContext()) &&
                        AppSettings.SettingsHolder.get().isConnected
                if (!canAccess) return
                // The current device name and address are handed over before the on state is
                // shown; onStart later compares VoiceStreamManager's remote name and address
                // against this same device.
                MApplication.saveConnection(
                    AppSettings.SettingsHolder.get().name,
                    AppSettings.SettingsHolder.get().address
                )
                binding.imgListener.setImageResource(R.drawable.ic_listen_on)
                binding.txListener.visibility = View.VISIBLE
                Toast.makeText(requireContext(), getString(R.string.private_listener), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                binding.imgListener.setImageResource(R.drawable.ic_listen_off)
                binding.txListener.visibility = View.GONE
                VoiceStreamManager.getInstance().stop()
            }
        } else {
            binding.imgListener.setImageResource(R.drawable.ic_listen_off)
            binding.txListener.visibility = View.GONE
            VoiceStreamManager.getInstance().stop()
        }
    }

    override fun onDestroyView() {
        // Resources are cleared only when no stream is running, so an active private-listening
        // session survives leaving this screen.
        if (!VoiceStreamManager.getInstance().isStreaming) {
            val manager = VoiceStreamManager.getInstance()
            // Holding the manager's monitor keeps the teardown from interleaving with other code
            // that locks the same instance.
            synchronized(manager) {
                try {
                    val webSocket = manager.webSocket
                    if (webSocket != null) {
                        // Each resource is closed and its field nulled so a later session starts
                        // from empty state; the counters and name are reset to 0 and "" for the
                        // same reason.
                        webSocket.cancel()
                        webSocket.close(4999, "ic")
                        manager.webSocket = null
                    }
                    manager.stopPlayback()
                    val datagramSocket = manager.datagramSocket
                    if (datagramSocket != null) {
                        datagramSocket.close()
                        manager.datagramSocket = null
                    }
                    val opus = manager.opus
                    if (opus != null) {
                        opus.decoderRelease()
                        manager.opus = null
                    }
                    manager.receiveThread = null
                    manager.audioTrack = null
                    manager.isRunning = false
                    manager.localPort = 0
                    manager.sequenceNumber = 0
                    manager.remoteName = ""
                    if (VoiceStreamManager.listener != null) {
                        VoiceStreamManager.listener = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        try {
            // The receiver is registered in setupViews, so unregistering needs a context; errors
            // such as a receiver that was never registered are ignored.
            if (isAdded && headsetReceiver != null) {
                requireContext().unregisterReceiver(headsetReceiver)
            }
        } catch (e: Exception) { }
        super.onDestroyView()
        // Dropping these references after super lets the dialogs and detector be collected with
        // the view.
        keyboardDialog = null
        gestureDetector = null
        rateDialog = null
        rateResultDialog = null
    }

    override fun onEventbus(msg: String) {
        // Messages can arrive after detach, when binding is no longer usable, so they are ignored
        // then.
        if (!isAdded) return
        if (msg == "listen_off") {
            binding.imgListener.setImageResource(R.drawable.ic_listen_off)
            binding.txListener.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent("wifi_remote_display")
    }

    override fun onStart() {
        super.onStart()
        // If a stream is running for the device currently selected, the icon is shown as on; a
        // stream for a different name or address is stopped and listening restarted in a
        // coroutine.
        if (VoiceStreamManager.getInstance().isStreaming) {
            if (VoiceStreamManager.getInstance().remoteName == AppSettings.SettingsHolder.get().name &&
                VoiceStreamManager.getInstance().remoteAddress ==  AppSettings.SettingsHolder.get().address) {
                binding.imgListener.setImageResource(R.drawable.ic_listen_on)
                binding.txListener.visibility = View.VISIBLE
            } else {
                VoiceStreamManager.getInstance().stop()
                lifecycleScope.launch { restartListen() }
            }
        }
    }
}
