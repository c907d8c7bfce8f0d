/*
 * Base class for presenters: attach stores the view, and detach clears it and cancels scope.
 * MainScope runs on the main thread, and a cancelled scope starts nothing new, so a presenter
 * can't be used again after detach.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** Holds its view while attached; work launched in scope ends with the detach. */
open class Presenter<V> {
    var view: V? = null
    val scope = MainScope()

    fun attach(view: V) {
        this.view = view
    }

    open fun detach() {
        view = null
        scope.cancel()
    }
}
