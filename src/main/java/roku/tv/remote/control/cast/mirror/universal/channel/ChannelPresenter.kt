/*
 * Loads the connected TV's installed channels for a ChannelView. With no connection it shows the
 * empty state at once. Otherwise it queries on the IO dispatcher and then shows the list, or the
 * empty state if the query fails.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class ChannelItem(val id: String, val name: String)

interface ChannelView {
    fun showEmpty()
    fun showChannels(data: MutableList<ChannelItem?>)
}

class ChannelPresenter : Presenter<ChannelView>() {
    fun loadChannels() {
        val settings = AppSettings.SettingsHolder.get()
        if (!settings.isConnected) {
            view?.showEmpty()
            return
        }
        scope.launch {
            val channels = withContext(Dispatchers.IO) { settings.queryChannels() }
            // A successful query with no channels still goes to showChannels, not showEmpty.
            if (channels == null) view?.showEmpty() else view?.showChannels(channels.toMutableList())
        }
    }
}
