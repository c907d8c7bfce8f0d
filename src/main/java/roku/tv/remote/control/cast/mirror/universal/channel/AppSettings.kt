/*
 * Holds the single shared connection state and wraps every HTTP call to the TV. get and post build
 * each URL by adding a path to the stored base address, and the key, text, channel, launch and
 * cast methods all come down to those two. connect fills in address, so it has to succeed before
 * the other calls can reach anything. Until then the paths are added to an empty string, the
 * request cannot be built, and the call returns null or false. SettingsHolder hands out the one
 * instance, and every request goes through the same OkHttpClient.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.net.Uri
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URLEncoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

/** The connected TV and its HTTP control API (address is the TV's base URL, "http://host:port/"). */
class AppSettings {
    var name = ""
    var address = ""
    /**
     * Only connect sets this, to true, together with isReady.
     */
    var isConnected = false
    var isReady = false
    /**
     * ItemChildClickListener raises this flag after it asks the TV to install a channel.
     */
    var isRemoveFirstStore = false
    @JvmField
    val urls = MutableStateFlow(ArrayList<String>())

    /** The answer's body, or null when the TV can't be reached or refuses. */
    fun get(path: String, base: String = address): String? = try {
        // A non-2xx status gives null, and so does any exception, such as a bad URL or a read
        // timeout. use closes the response in every case.
        client.newCall(Request.Builder().url(base + path).build()).execute()
            .use { if (it.isSuccessful) it.body!!.string() else null }
    } catch (e: Exception) {
        null
    }

    fun post(path: String): Boolean = try {
        // OkHttp needs a body for a POST, so an empty one is sent.
        val request = Request.Builder().url(address + path).post(ByteArray(0).toRequestBody()).build()
        client.newCall(request).execute().use { it.isSuccessful }
    } catch (e: Exception) {
        false
    }

    /** Sends without waiting for the answer. */
    fun postAsync(path: String) {
        // Each call gets its own thread, so several calls can reach the TV in any order; key
        // presses go through sendKey instead.
        thread { post(path) }
    }

    /**
     * For example, sendKeyCommand("Select") runs post("keypress/Select") on the key thread.
     */
    suspend fun sendKeyCommand(key: String) = sendKey("keypress", key)

    /** Keys reach the TV in the order they were sent, so that a hold's release never overtakes its press. */
    suspend fun sendKey(action: String, key: String) = withContext(keyThread) { post("$action/$key") }

    fun sendText(text: String) {
        // Sends one blocking keypress per character, each character URL-encoded. For example, "a
        // b" sends Lit_a, then Lit_+, then Lit_b.
        text.forEach { post("keypress/Lit_" + URLEncoder.encode(it.toString(), "UTF-8")) }
    }

    /**
     * Failure gives null, while a reply with no app elements gives an empty list. For example,
     * <app id="12" type="appl">News</app> becomes ChannelItem("12", "News"). Entities such as
     * &amp; are kept as they are.
     */
    fun queryChannels(): List<ChannelItem>? = get("query/apps")?.let { xml ->
        Regex("<app id=\"([^\"]*)\"[^>]*>([^<]*)</app>").findAll(xml)
            .map { ChannelItem(it.groupValues[1], it.groupValues[2]) }.toList()
    }

    fun launch(id: String) = postAsync("launch/$id")

    fun install(id: String) = postAsync("install/$id")

    /**
     * Both parts are encoded, so an & or = inside the url can't split the query. For example,
     * text/html is sent as text%2Fhtml.
     */
    fun castUrl(url: String, type: String) =
        postAsync("input?t=" + URLEncoder.encode(type, "UTF-8") + "&u=" + URLEncoder.encode(url, "UTF-8"))

    /**
     * base is passed in, so a TV found by search can be probed before it becomes the stored
     * address. The result is the first name element, or null.
     */
    fun deviceName(address: String): String? =
        get("query/device-info", address)?.let { Regex("<name>([^<]*)</name>").find(it)?.groupValues?.get(1) }

    /** Blocking: true when the TV answers, which makes it the connected TV. */
    fun connect(name: String, address: String): Boolean {
        // The name query also serves as the reachability test; when it fails, no state is changed.
        deviceName(address) ?: return false
        this.name = name
        this.address = address
        isConnected = true
        isReady = true
        // Every registered EventBus subscriber that takes a String receives this message.
        EventBus.getDefault().post("tv_channel_init")
        return true
    }

    /** This phone's address on its route to the TV. */
    fun localAddress(tvAddress: String = address): String = DatagramSocket().use {
        // Connecting a UDP socket sends no packet; the system just picks a route, and localAddress
        // then reports the interface that faces the TV.
        it.connect(InetAddress.getByName(Uri.parse(tvAddress).host), 9)
        it.localAddress.hostAddress!!
    }

    /**
     * All three accessors return the same instance, so state set through one is visible through
     * the others.
     */
    object SettingsHolder {
        private val instance = AppSettings()

        @JvmStatic
        fun get() = instance

        @JvmStatic
        fun getSettings() = instance

        @JvmStatic
        fun getData() = instance
    }

    companion object {
        var isVibrateEnabled = true
        /**
         * Runs on a single thread, so sendKey calls run one after another in the order they were
         * made.
         */
        private val keyThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        /**
         * Every request here uses this client, and so does VoiceStreamManager's WebSocket. A read
         * that takes longer than five seconds fails, and get and post turn that into null or
         * false.
         */
        val client = OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build()
    }
}
