/*
 * Row binders for BaseAdapter. A channel row shows the channel name and passes btn_store as its
 * separately clickable child. A web URL row shows its text, and a device row shows the name above
 * the address.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.adapter

import android.view.View
import android.widget.TextView
import roku.tv.remote.control.cast.mirror.universal.channel.ChannelItem
import roku.tv.remote.control.cast.mirror.universal.channel.R

class TvChannelAdapter : BaseAdapter<ChannelItem?>(R.layout.item_channel, R.id.btn_store) {
    override fun bind(view: View, item: ChannelItem?) {
        // A null item leaves the row's text empty.
        view.findViewById<TextView>(R.id.tx_name).text = item?.name
    }
}

class WebUrlAdapter : BaseAdapter<String>(R.layout.item_text) {
    override fun bind(view: View, item: String) {
        view.findViewById<TextView>(R.id.tx_name).text = item
    }
}

class DeviceAdapter : BaseAdapter<Pair<String, String>>(R.layout.item_text) {
    override fun bind(view: View, item: Pair<String, String>) {
        view.findViewById<TextView>(R.id.tx_name).text = "${item.first}\n${item.second}"
    }
}
