/*
 * A base activity with a fixed setup order. onCreate inflates and sets the binding, creates and
 * attaches the presenter, and registers with EventBus if the subclass opts in. Only then does it
 * call setupViews, so subclasses can use the binding and the presenter there. onDestroy
 * unregisters and detaches the presenter.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import roku.tv.remote.control.cast.mirror.universal.channel.Presenter

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    private var viewBinding: VB? = null
    @JvmField
    var presenter: Presenter<*>? = null

    /**
     * Throws if it is called before onCreate has set the binding.
     */
    fun getBinding(): VB = viewBinding!!

    abstract fun createBinding(): VB
    abstract fun setupViews()
    open fun usesEventBus() = false
    open fun createPresenter(): Presenter<*>? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventbus(msg: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = createBinding()
        setContentView(getBinding().root)
        @Suppress("UNCHECKED_CAST")
        presenter = (createPresenter() as Presenter<Any>?)?.apply { attach(this@BaseActivity) }
        if (usesEventBus()) EventBus.getDefault().register(this)
        setupViews()
    }

    override fun onDestroy() {
        // This mirrors the registration in onCreate, so usesEventBus must give the same answer
        // both times.
        if (usesEventBus()) EventBus.getDefault().unregister(this)
        presenter?.detach()
        super.onDestroy()
    }
}
