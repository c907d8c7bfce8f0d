/*
 * Builds the main screen, where three fragments share one container and a tab click shows one
 * fragment and hides the others. Each fragment is first looked up by its index tag, so after
 * recreation the existing ones are reused rather than added a second time. Showing a tab also
 * decides the banner: it loads when that fragment allows it and is destroyed otherwise. The
 * connect button opens the device search for a result, and on newer Android versions the
 * notification permission is requested.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.Manifest
import android.content.Intent
import androidx.core.app.ActivityCompat
import roku.tv.remote.control.cast.mirror.universal.channel.base.BaseActivity
import roku.tv.remote.control.cast.mirror.universal.channel.base.BaseFragment
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.ActivityMainBinding
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.CastFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.ChannelFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.RemoteFragment
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity

/** The launcher: the remote, channel and cast screens under three tabs, and the connect entry. */
class MainActivity : BaseActivity<ActivityMainBinding>() {
    lateinit var fragments: List<BaseFragment<*>>
    /**
     * A getter, so the binding is read again on each use; it is valid only after onCreate has set
     * the binding.
     */
    private val tabs get() = getBinding().run { listOf(tabRemote, tabChannel, tabCast) }

    override fun createBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun setupViews() {
        val transaction = supportFragmentManager.beginTransaction()
        // Index i becomes the tag "0", "1" or "2". A fragment already restored under that tag is
        // used and the new instance is dropped, so the list stays in the order remote, channel,
        // cast.
        fragments = listOf(RemoteFragment(), ChannelFragment(), CastFragment()).mapIndexed { i, fragment ->
            supportFragmentManager.findFragmentByTag("$i") as BaseFragment<*>?
                ?: fragment.also { transaction.add(R.id.fragment_container, it, "$i") }
        }
        // commitNow adds the fragments at once, so showTab can show and hide them right after
        // this.
        transaction.commitNow()
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { showTab(i) } }
        getBinding().txConnect.setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(this, DLNASearchActivity::class.java), REQUEST_CONNECT)
        }
        showTab(0)
        // hasPermission is always true below API 33, so the request is only made where
        // POST_NOTIFICATIONS exists.
        if (!PermissionUtils.hasPermission(this)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
        }
    }

    fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment gets either a show or a hide, so exactly one is visible, even when index
        // is the current tab again.
        fragments.forEachIndexed { i, fragment -> if (i == index) transaction.show(fragment) else transaction.hide(fragment) }
        transaction.commitNow()
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        // Each fragment decides through isBannerAllowed. If the load fails, ConnectCallback hides
        // the ad container.
        if (fragments[index].isBannerAllowed()) {
            AdManager.loadAdaptiveBanner(this, getBinding().adContainer, "BNAdaptive_Main", ConnectCallback(this))
        } else {
            AdManager.destroyBanner(getBinding().adContainer)
        }
    }

    companion object {
        const val REQUEST_CONNECT = 1
        const val REQUEST_NOTIFICATIONS = 2
    }
}
