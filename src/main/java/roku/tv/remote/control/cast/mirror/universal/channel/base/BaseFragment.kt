/*
 * Base for screens built on a view binding. onCreateView inflates the binding through
 * inflateBinding and then builds and attaches the optional presenter, and onViewCreated passes
 * control to setupViews. onDestroyView detaches the presenter and drops both references. onCreate
 * and onDestroy register and unregister with the default EventBus whenever usesEventBus returns
 * true.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import roku.tv.remote.control.cast.mirror.universal.channel.Presenter

abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    @JvmField
    var viewBinding: VB? = null
    /**
     * Non-null view of viewBinding: it is set only from onCreateView to onDestroyView, and reading
     * it outside that span throws NullPointerException.
     */
    val binding: VB get() = viewBinding!!
    @JvmField
    var presenter: Presenter<*>? = null

    abstract fun inflateBinding(): VB
    abstract fun setupViews()
    open fun usesEventBus() = false
    open fun createPresenter(): Presenter<*>? = null
    open fun isBannerAllowed() = false
    open fun isAdAllowed() = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventbus(msg: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // usesEventBus must answer the same here and in onDestroy, so that register and unregister
        // stay paired.
        if (usesEventBus()) EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = inflateBinding()
        @Suppress("UNCHECKED_CAST")
        presenter = (createPresenter() as Presenter<Any>?)?.apply { attach(this@BaseFragment) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is detached before viewBinding is cleared, so it lets go while the views
        // still exist.
        presenter?.detach()
        presenter = null
        viewBinding = null
    }

    override fun onDestroy() {
        if (usesEventBus()) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
