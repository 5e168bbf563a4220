package app.recognition

import b6.h_2
import bh.p1_2
import bh.s0_2
import com.at.recognition.ShazamActivity
import com.shazam.sigx.SigX
import java.util.Locale
import je.a_2
import je.c_2
import je.l_2
import je.m_2
import je.o_2
import je.q_2
import je.r_2
import je.s_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShazamRecognizer : c_2 {
    @JvmField
    var job: p1_2? = null

    @JvmField
    var lastTime: Long = 0

    /**
     * Fingerprints the audio from offset using a 48000 Hz generator, matches the signature against
     * the tag's session catalog and passes the match to the activity.
     */
    suspend fun recognize(activity: ShazamActivity, tagId: m_2, audio: ByteArray, offset: Int) {
        val numSamples = a_2.SAMPLE_RATE_48000
        val generator =
            (withContext(s0_2.a, x5.a_2(numSamples, null)) as o_2<r_2>).a as x5.d_2

        // The wall-clock start time is handed to the generator together with the audio.
        val startTime = System.currentTimeMillis()
        generator.c(audio, offset, startTime)
        val sigX: SigX = generator.c
        // Falls back to an empty signature when SigX cannot produce one
        val result = try {
            q_2(
                sigX.signature,
                (sigX.sampleSeconds * 1000L).toLong(),
                o5.b_2(generator.e, generator.a)
            )
        } catch (e: Exception) {
            q_2(ByteArray(0), 0L, o5.b_2(generator.e, generator.a))
        }

        val session =
            (y5.b_2.c.f(
                tagId,
                b5.b_2()
            ) as o_2<l_2>).a as y5.b_2
        val sessionCatalog = session.a
        // Only an m_2 catalog carries the fields the matcher is built from; any other kind aborts
        // recognition.
        if (sessionCatalog !is m_2) {
            throw b.a.a.a.e.e_2("Unsupported Catalog")
        }

        val matcher =
            y5.d_2(
                r5.e_2(
                    u0.d_2(
                        b5.b_2(),
                        sessionCatalog.c,
                        u5.d_2(
                            ji.i_2(sessionCatalog.d),
                            u5.a_2(listOf<u5.c_2>(u5.e_2(0), u5.e_2(1)))
                        )
                    ),
                    s5.b_2(1, v5.a_2.a_5)
                ),
                s5.a_2(0)
            )
        val match = matcher.a(result)
        activity.recognizeAudio(match, false)
    }

    suspend fun startStreaming(
        activity: ShazamActivity,
        scope: CoroutineScope,
        processor: eh.k_2
    ) {
        // The catalog takes the device's current default locale.
        val catalog = m_2(this, Locale.getDefault())

        // 1920 samples at 48000 Hz is 40 ms of audio per chunk.
        val controller =
            (h_2.i.a(
                catalog,
                a_2.SAMPLE_RATE_48000,
                1920
            ) as o_2<s_2>).a

        // Both coroutines run concurrently in the caller's scope and are cancelled with it.
        scope.launch(block = FlowErrorCollector(processor, controller))
        scope.launch(block = FlatMergeCoroutine(controller, activity))
    }
}
