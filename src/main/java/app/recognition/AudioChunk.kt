/*
 * Holds one block of recorded audio with its valid byte count and capture time in milliseconds,
 * and compares and hashes chunks by array contents rather than array identity.
 */
package app.recognition

class AudioChunk(
    val buffer: ByteArray,
    val meaningfulLength: Int,
    val timestamp: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioChunk

        // contentEquals is needed because == on arrays compares references, so two chunks holding
        // equal bytes would otherwise differ.
        if (!buffer.contentEquals(other.buffer)) return false
        if (meaningfulLength != other.meaningfulLength) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = buffer.contentHashCode()
        result = 31 * result + meaningfulLength
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioChunk(buffer=${buffer.contentToString()}, meaningfulLengthInBytes=$meaningfulLength, timestamp=$timestamp)"
    }
}
