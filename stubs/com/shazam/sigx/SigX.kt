// Stand-in for the recognition SDK's signature extractor (com.shazam.sigx), which is not served:
// the signature is worked out from the PCM it is given, in a form the stand-in catalogue
// (shazam/Catalogue.kt) lists.
package com.shazam.sigx

import kotlin.math.abs

/**
 * The signature of [length] bytes of 16-bit little-endian mono [pcm] at [sampleRate] Hz: the pitch
 * of each whole quarter second, from its zero crossings, to the nearest 10 Hz (0 when it is
 * silent), as text such as "440,440,550".
 */
class SigX(pcm: ByteArray, length: Int, sampleRate: Int) {
    val sampleSeconds = length / 2f / sampleRate
    val signature = (0 until length / 2 / (sampleRate / 4)).joinToString(",") { frame ->
        val samples = IntArray(sampleRate / 4) {
            val at = 2 * (frame * (sampleRate / 4) + it)
            (pcm[at].toInt() and 0xff) or (pcm[at + 1].toInt() shl 8)
        }
        val crossings = (1 until samples.size).count { (samples[it] >= 0) != (samples[it - 1] >= 0) }
        if (samples.maxOf { abs(it) } < SILENCE) "0" else ((crossings * 2 + 5) / 10 * 10).toString()
    }.toByteArray()

    private companion object {
        /** The peak below which a quarter second counts as silence. */
        const val SILENCE = 1000
    }
}
