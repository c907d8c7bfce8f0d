/*
 * Holds the views of one layout per class and returns that layout's root from getRoot, the only
 * member ViewBinding asks for. All classes except FragmentWifiCastBinding look their views up by
 * id once, while they are built. Those classes also offer inflate, which reads the layout with no
 * parent, and the caller then puts the root on screen. BaseFragment.onCreateView does this by
 * returning the root. FragmentWifiCastBinding instead receives views that have already been found.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import roku.tv.remote.control.cast.mirror.universal.channel.R
import roku.tv.remote.control.cast.mirror.universal.channel.view.SearchAnimView
import roku.tv.remote.control.cast.mirror.universal.channel.view.TitleBar

/**
 * Every view comes from the caller; this class only keeps them and returns rootView as the root.
 */
class FragmentWifiCastBinding(
    private val rootView: ConstraintLayout,
    @JvmField val listWebUrl: RecyclerView,
    @JvmField val txMirror: TextView,
    @JvmField val vMusic: View,
    @JvmField val vPhoto: View,
    @JvmField val vVideo: View,
) : ViewBinding {
    override fun getRoot() = rootView
}

class FragmentWifiChannelBinding(private val rootView: View) : ViewBinding {
    /**
     * Each lookup runs once, in the constructor. The properties are declared non-null, so a layout
     * that lacks one of these ids makes construction throw instead of storing null.
     */
    val listChannel: RecyclerView = rootView.findViewById(R.id.list_channel)
    /**
     * Both ViewStub fields keep pointing at the stub object after it has been inflated and has
     * left the hierarchy. Inflating that stub a second time throws because it no longer has a
     * parent, so each new view needs a new binding with fresh stubs.
     */
    val stubEmpty: ViewStub = rootView.findViewById(R.id.stub_empty)
    val stubLoading: ViewStub = rootView.findViewById(R.id.stub_loading)

    override fun getRoot() = rootView

    companion object {
        /**
         * With a null parent and attachToRoot false, the layout's own root comes back unattached,
         * and its XML layout_ parameters are not applied.
         */
        fun inflate(inflater: LayoutInflater) =
            FragmentWifiChannelBinding(inflater.inflate(R.layout.fragment_wifi_channel, null, false))
    }
}

class FragmentWifiRemoteBinding(private val rootView: View) : ViewBinding {
    val imgVoice: ImageView = rootView.findViewById(R.id.img_voice)
    val imgKeyboard: View = rootView.findViewById(R.id.img_keyboard)
    val imgDirTouchpadSwitch: View = rootView.findViewById(R.id.img_dir_touchpad_switch)
    /**
     * groupDir and groupTouchpad hold the two input modes; RemoteFragmentTest expects
     * imgDirTouchpadSwitch to choose which one is visible.
     */
    val groupDir: View = rootView.findViewById(R.id.group_dir)
    val groupTouchpad: View = rootView.findViewById(R.id.group_touchpad)
    val imgSearch: View = rootView.findViewById(R.id.img_search)
    val imgPower: View = rootView.findViewById(R.id.img_power)
    val imgBack: View = rootView.findViewById(R.id.img_back)
    val imgHome: View = rootView.findViewById(R.id.img_home)
    val imgAny: View = rootView.findViewById(R.id.img_any)
    val vListener: View = rootView.findViewById(R.id.v_listener)
    /**
     * Typed ImageView because its drawable is swapped; RemoteFragmentTest reads it to tell
     * ic_listen_on from ic_listen_off.
     */
    val imgListener: ImageView = rootView.findViewById(R.id.img_listener)
    val txListener: View = rootView.findViewById(R.id.tx_listener)
    val imgRefresh: View = rootView.findViewById(R.id.img_refresh)
    val imgRewind: View = rootView.findViewById(R.id.img_rewind)
    val imgPlayPause: View = rootView.findViewById(R.id.img_play_pause)
    val imgForward: View = rootView.findViewById(R.id.img_forward)
    val imgMute: View = rootView.findViewById(R.id.img_mute)
    val imgVolUp: View = rootView.findViewById(R.id.img_vol_up)
    val imgVolDown: View = rootView.findViewById(R.id.img_vol_down)
    val imgDirUp: View = rootView.findViewById(R.id.img_dir_up)
    val imgDirBottom: View = rootView.findViewById(R.id.img_dir_bottom)
    val imgDirLeft: View = rootView.findViewById(R.id.img_dir_left)
    val imgDirRight: View = rootView.findViewById(R.id.img_dir_right)
    val txDirOk: View = rootView.findViewById(R.id.tx_dir_ok)
    val imgTouchpad: View = rootView.findViewById(R.id.img_touchpad)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            FragmentWifiRemoteBinding(inflater.inflate(R.layout.fragment_wifi_remote, null, false))
    }
}

class ActivitySearchDeviceBinding(private val rootView: View) : ViewBinding {
    @JvmField val titleBar: TitleBar = rootView.findViewById(R.id.title_bar)
    @JvmField val searchingGroup: View = rootView.findViewById(R.id.searching_group)
    @JvmField val searchAnimView: SearchAnimView = rootView.findViewById(R.id.search_anim_view)
    @JvmField val searchHintView: View = rootView.findViewById(R.id.search_hint_view)
    @JvmField val statusImage: ImageView = rootView.findViewById(R.id.status_image)
    @JvmField val statusText: TextView = rootView.findViewById(R.id.status_text)
    @JvmField val retryButton: View = rootView.findViewById(R.id.retry_button)
    @JvmField val actionButton: View = rootView.findViewById(R.id.action_button)
    @JvmField val hiddenTipView: View = rootView.findViewById(R.id.hidden_tip_view)
    @JvmField val hiddenHintView: View = rootView.findViewById(R.id.hidden_hint_view)
    @JvmField val deviceListGroup: View = rootView.findViewById(R.id.device_list_group)
    @JvmField val deviceList: RecyclerView = rootView.findViewById(R.id.device_list)
    @JvmField val rotatingView: View = rootView.findViewById(R.id.rotating_view)
    /**
     * Typed ViewGroup so that views can be added to it; SearchTest expects it to be GONE on the
     * search screen.
     */
    @JvmField val adContainer: ViewGroup = rootView.findViewById(R.id.ad_container)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivitySearchDeviceBinding(inflater.inflate(R.layout.activity_search_device, null, false))
    }
}

class ActivityMainBinding(private val rootView: View) : ViewBinding {
    /**
     * MainActivityTest clicks txConnect to open the search screen and clicks the tab views to
     * switch between the remote, channel and cast screens.
     */
    val txConnect: View = rootView.findViewById(R.id.tx_connect)
    val tabRemote: View = rootView.findViewById(R.id.tab_remote)
    val tabChannel: View = rootView.findViewById(R.id.tab_channel)
    val tabCast: View = rootView.findViewById(R.id.tab_cast)
    val adContainer: ViewGroup = rootView.findViewById(R.id.ad_container)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
