package audio

import androidx.media.AudioAttributesImpl

/** Builds audio attributes (media's AudioAttributesImpl.Builder) for media use, speech content or a legacy stream. */
interface AudioAttributesBuilder {
    fun setMediaUsage(): AudioAttributesBuilder

    fun setContentTypeSpeech(): AudioAttributesBuilder

    fun setLegacyStream(streamType: Int): AudioAttributesBuilder

    fun build(): AudioAttributesImpl
}
