/*
 * Finds TVs for a SearchView and connects to the one chosen. startSearch multicasts one SSDP
 * M-SEARCH and collects answers in an IO coroutine, probing each new base address for its name
 * before it is listed. A CountDownTimer ends the search after SEARCH_MILLIS and reports when
 * nothing was found. connect runs AppSettings.connect off the main thread, then tells the view it
 * succeeded or shows a toast.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.os.CountDownTimer
import android.widget.Toast
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface SearchView {
    fun showDeviceList(data: ArrayList<Pair<String, String>>)
    fun showDeviceNotFound()
    fun showNetworkDisabled()
    fun onConnectSuccess()
}

/** Finds TVs by SSDP; a device is a pair of the TV's name and base address. */
class SearchPresenter : Presenter<SearchView>() {
    @JvmField
    var searchTimer: CountDownTimer? = null
    private var searchJob: Job? = null

    fun startSearch() {
        // Starting again cancels the earlier timer and receive loop first, so only one search
        // runs, and the list starts empty.
        searchTimer?.cancel()
        searchJob?.cancel()
        val found = ArrayList<Pair<String, String>>()
        val seen = HashSet<String>()
        // The ssdp.address system property can override the target. The default is the standard
        // SSDP multicast group and port.
        val (host, port) = System.getProperty("ssdp.address", "239.255.255.250:1900")!!.split(":")
        searchJob = scope.launch(Dispatchers.IO) {
            DatagramSocket().use { socket ->
                socket.soTimeout = 500
                // MX: 3 lets each device wait up to three seconds before it answers, which is
                // inside the six-second window. ssdp:all asks every kind of device to answer.
                val query = "M-SEARCH * HTTP/1.1\r\nHOST: $host:$port\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: ssdp:all\r\n\r\n"
                    .toByteArray()
                socket.send(DatagramPacket(query, query.size, InetAddress.getByName(host), port.toInt()))
                val packet = DatagramPacket(ByteArray(2048), 2048)
                while (isActive) {
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    val answer = String(packet.data, 0, packet.length)
                    val location = Regex("(?im)^location:\\s*(\\S+)").find(answer)?.groupValues?.get(1) ?: continue
                    val address = Regex("^https?://[^/]+/").find(location)?.value ?: continue
                    // A device may answer several times, but each address is probed only once.
                    if (!seen.add(address)) continue
                    // Only devices whose query/device-info reply contains a name are listed.
                    val name = AppSettings.SettingsHolder.get().deviceName(address) ?: continue
                    // found is only changed on the main thread, which is where onFinish reads it.
                    // The view gets a copy, so later additions don't change a list it already
                    // holds.
                    withContext(Dispatchers.Main) {
                        found.add(Pair(name, address))
                        view?.showDeviceList(ArrayList(found))
                    }
                }
            }
        }
        // The interval equals the duration, so onTick does nothing and only onFinish matters.
        searchTimer = object : CountDownTimer(SEARCH_MILLIS, SEARCH_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                searchJob?.cancel()
                // Devices already found stay listed; only an empty result is reported as not
                // found.
                if (found.isEmpty()) view?.showDeviceNotFound()
            }
        }.start()
    }

    fun connect(device: Pair<String, String>) {
        scope.launch {
            // AppSettings.connect blocks on HTTP, so it runs in the IO context, and its Boolean
            // picks between success and the toast.
            if (withContext(Dispatchers.IO) { AppSettings.SettingsHolder.get().connect(device.first, device.second) }) {
                view?.onConnectSuccess()
            } else {
                Toast.makeText(MApplication.getContext(), R.string.connect_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        const val SEARCH_MILLIS = 6000L
    }
}
