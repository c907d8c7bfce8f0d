/*
 * Runs private listening with one shared instance. start stops any earlier session and creates a
 * receive thread. That thread opens a UDP socket, an Opus decoder and an AudioTrack, then opens
 * the WebSocket that tells the TV where to send audio, and decodes packets in a loop. stop, called
 * directly or when the TV closes the WebSocket, tears everything down under the same lock, and
 * closing the UDP socket is what ends the receive loop.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import kotlin.concurrent.thread
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus

/**
 * Private listening: asks the TV over a WebSocket to stream its audio to a local UDP port, then
 * plays the Opus payload of each RTP packet that arrives there.
 */
class VoiceStreamManager {
    var webSocket: WebSocket? = null
    var datagramSocket: DatagramSocket? = null
    var opus: Opus? = null
    var receiveThread: Thread? = null
    var audioTrack: AudioTrack? = null
    var isRunning = false
    var localPort = 0
    /**
     * Holds the last RTP sequence number received.
     */
    var sequenceNumber = 0
    var remoteName = ""
    var remoteAddress = ""
    val isStreaming get() = isRunning

    @Synchronized
    fun start(name: String, address: String) {
        // Stopping first clears receiveThread, so an older thread that is still setting up sees it
        // is out of date and quits.
        stop()
        remoteName = name
        remoteAddress = address
        isRunning = true
        // receiveThread is assigned while start still holds the lock, so the new thread's locked
        // check below sees its own handle or a later one.
        receiveThread = thread { receive(address) }
    }

    private fun receive(address: String) {
        // The socket and decoder are created outside the lock, so this setup doesn't hold up stop.
        val socket = DatagramSocket()
        val decoder = Opus().apply { decoderInit(SAMPLE_RATE, 1) }
        val track = synchronized(this) {
            // If stop or another start has run since, this thread is no longer current. It closes
            // its socket and returns without touching shared state.
            if (Thread.currentThread() != receiveThread) return socket.close()
            datagramSocket = socket
            localPort = socket.localPort
            opus = decoder
            // The buffer is twice the minimum size for 48 kHz mono 16-bit PCM.
            audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2,
                AudioTrack.MODE_STREAM
            ).apply { play() }
            val url = "${address}listen?host=${AppSettings.SettingsHolder.get().localAddress(address)}&port=$localPort"
            webSocket = AppSettings.client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
                // Both a close and a failure pass their socket to closedByTv, so a late callback
                // from an older socket is ignored.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = closedByTv(webSocket)
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closedByTv(webSocket)
            })
            // Returning the track out of the lock means the writes below run without holding it.
            audioTrack!!
        }
        val packet = DatagramPacket(ByteArray(1500), 1500)
        while (true) {
            try {
                // Blocks until a datagram arrives. When stop closes the socket, this throws and
                // the loop ends.
                socket.receive(packet)
            } catch (e: IOException) {
                break
            }
            // RTP stores the sequence number big-endian in bytes 2 and 3. For example, 0x01 and
            // 0x2C give 300.
            sequenceNumber = (packet.data[2].toInt() and 0xff shl 8) or (packet.data[3].toInt() and 0xff)
            runCatching {
                // The payload starts after the fixed 12-byte RTP header. SAMPLE_RATE / 50 is 960
                // samples, which is one 20 ms frame at 48 kHz.
                val pcm = decoder.decode(packet.data, RTP_HEADER, packet.length - RTP_HEADER, SAMPLE_RATE / 50)
                // A packet that fails to decode or write is dropped, and the loop goes on.
                track.write(pcm, 0, pcm.size)
            }
        }
    }

    @Synchronized
    private fun closedByTv(socket: WebSocket) {
        // stop sets webSocket to null, so callbacks from a socket that was replaced or already
        // stopped are ignored.
        if (socket != webSocket) return
        stop()
        // Only a close from the TV side posts listen_off; calling stop directly does not.
        EventBus.getDefault().post("listen_off")
    }

    @Synchronized
    fun stop() {
        isRunning = false
        // 1000 is the WebSocket normal-closure code.
        webSocket?.close(1000, null)
        webSocket = null
        datagramSocket?.close()
        datagramSocket = null
        stopPlayback()
        opus?.decoderRelease()
        opus = null
        // Clearing this marks any receive thread that is still setting up as out of date.
        receiveThread = null
        // The listener runs on every stop, including the one that start runs first.
        listener?.invoke()
    }

    fun stopPlayback() {
        audioTrack?.run {
            stop()
            release()
        }
        audioTrack = null
    }

    companion object {
        const val SAMPLE_RATE = 48000
        const val RTP_HEADER = 12
        private val instance = VoiceStreamManager()
        /**
         * A single global callback: assigning a new one replaces the old one.
         */
        var listener: (() -> Unit)? = null

        @JvmStatic
        fun getInstance() = instance
    }
}
