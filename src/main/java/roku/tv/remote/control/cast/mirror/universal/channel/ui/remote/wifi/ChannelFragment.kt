/*
 * Shows a Wi-Fi channel list that switches between three exclusive states: an empty placeholder, a
 * spinning loading indicator and the channel list itself. The empty and loading views are inflated
 * from view stubs on first use and kept in fields, which onDestroyView clears. String messages
 * arriving in onEventbus move the screen between states or ask the ChannelPresenter from
 * createPresenter to load channels. That presenter delivers its results back through showChannels.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import roku.tv.remote.control.cast.mirror.universal.channel.AppSettings
import roku.tv.remote.control.cast.mirror.universal.channel.ChannelItem
import roku.tv.remote.control.cast.mirror.universal.channel.ChannelPresenter
import roku.tv.remote.control.cast.mirror.universal.channel.ChannelView
import roku.tv.remote.control.cast.mirror.universal.channel.ItemChildClickListener
import roku.tv.remote.control.cast.mirror.universal.channel.ItemClickListener
import roku.tv.remote.control.cast.mirror.universal.channel.Analytics
import roku.tv.remote.control.cast.mirror.universal.channel.Presenter
import roku.tv.remote.control.cast.mirror.universal.channel.R
import roku.tv.remote.control.cast.mirror.universal.channel.adapter.TvChannelAdapter
import roku.tv.remote.control.cast.mirror.universal.channel.base.BaseFragment
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.FragmentWifiChannelBinding
import roku.tv.remote.control.cast.mirror.universal.channel.view.CircleProgressBar

class ChannelFragment : BaseFragment<FragmentWifiChannelBinding>(), ChannelView {

    companion object {
        const val INITIAL_STATE = 0
    }

    var adapter: TvChannelAdapter? = null
    var emptyView: View? = null
    var loadingView: View? = null
    var rotationAnim: Animation? = null

    override fun inflateBinding(): FragmentWifiChannelBinding {
        return FragmentWifiChannelBinding.inflate(layoutInflater)
    }

    override fun setupViews() {
        // Loaded before anything else so that a later showLoading has an animation to start.
        rotationAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.rotation_anim)
        // When settings are not ready, the screen opens on the empty placeholder; otherwise the
        // list keeps its layout visibility until an event arrives.
        if (!AppSettings.SettingsHolder.getSettings().isReady) {
            showEmpty()
        }
        adapter = TvChannelAdapter()
        binding.listChannel.adapter = adapter
        adapter?.setOnItemClickListener(ItemClickListener(this))
        adapter?.setOnItemChildClickListener(ItemChildClickListener(this))
    }

    override fun showEmpty() {
        rotationAnim?.cancel()
        // Cancelling the animation and clearing it from the view together stop the spinner before
        // it is hidden.
        loadingView?.findViewById<CircleProgressBar?>(R.id.anim_loading)?.clearAnimation()
        loadingView?.visibility = View.GONE
        binding.listChannel.visibility = View.GONE
        // A ViewStub can be inflated only once, so the inflated view is cached and reused on later
        // calls.
        if (emptyView == null) {
            emptyView = binding.stubEmpty.inflate()
        }
        emptyView?.visibility = View.VISIBLE
    }

    fun showLoading() {
        emptyView?.visibility = View.GONE
        binding.listChannel.visibility = View.GONE
        if (loadingView == null) {
            loadingView = binding.stubLoading.inflate()
        }
        loadingView?.findViewById<CircleProgressBar?>(R.id.anim_loading)
            ?.startAnimation(rotationAnim)
        loadingView?.visibility = View.VISIBLE
    }

    override fun showChannels(data: MutableList<ChannelItem?>) {
        emptyView?.visibility = View.GONE
        rotationAnim?.cancel()
        loadingView?.findViewById<CircleProgressBar?>(R.id.anim_loading)?.clearAnimation()
        loadingView?.visibility = View.GONE
        binding.listChannel.visibility = View.VISIBLE
        adapter?.setList(data)
        // Posted to the default EventBus only after the list is filled, so other subscribers see
        // channels already loaded.
        EventBus.getDefault().post("init_channel_store")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These views belong to the destroyed view hierarchy; nulling them makes the stubs inflate
        // again when the view is recreated.
        adapter = null
        emptyView = null
        loadingView = null
        rotationAnim?.cancel()
        rotationAnim = null
    }

    override fun onEventbus(msg: String) {
        // Events can arrive while the fragment is detached, and every branch touches binding or
        // the presenter, so they are dropped then.
        if (!isAdded) return
        when (msg) {
            "wifi_enable" -> showLoading()
            "wifi_disable" -> {
                // The old channels are cleared so they do not reappear when the list is shown
                // again.
                adapter?.setList(null)
                showEmpty()
            }

            "remove_store_install" -> {
                if (AppSettings.SettingsHolder.getSettings().isRemoveFirstStore) {
                    // The flag is reset before reloading, so only the first "remove_store_install"
                    // event while it is set triggers a reload.
                    AppSettings.SettingsHolder.getSettings().isRemoveFirstStore = false
                    // Show the loading state briefly before reloading the channel list
                    lifecycleScope.launch {
                        showLoading()
                        // If the fragment is destroyed during this 500 ms pause, lifecycleScope
                        // cancels the coroutine and loadChannels() is not called.
                        delay(500)
                        (presenter as ChannelPresenter?)?.loadChannels()
                    }
                }
            }

            "tv_channel_init" -> {
                (presenter as ChannelPresenter?)?.loadChannels()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including each return from the background, not just the first
        // display.
        Analytics.logEvent("channel_display")
    }

    override fun createPresenter(): Presenter<*> {
        return ChannelPresenter()
    }

    override fun usesEventBus(): Boolean {
        return true
    }
}
