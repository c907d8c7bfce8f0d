/*
 * Decodes Opus through concentus; decoderInit must precede decode, whose output is trimmed.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import io.github.jaredmdobson.concentus.OpusDecoder

/** Stands in for the native Opus codec wrapper; hands the decoding on to concentus (pure Java). */
class Opus {
    private var decoder: OpusDecoder? = null
    private var channels = 1

    fun decoderInit(sampleRate: Int, channels: Int) {
        this.channels = channels
        decoder = OpusDecoder(sampleRate, channels)
    }

    /** 16-bit little-endian PCM of one packet. */
    fun decode(packet: ByteArray, offset: Int, length: Int, frameSize: Int): ByteArray {
        val pcm = ByteArray(frameSize * channels * 2)
        val samples = decoder!!.decode(packet, offset, length, pcm, 0, frameSize, false)
        return pcm.copyOf(samples * channels * 2)
    }

    fun decoderRelease() {
        decoder = null
    }
}
