package app.download

import java.util.Locale

/** Kinds of media files, told by the extension of their name. */
object FileTypes {
    private val audio = setOf(".mp3", ".m4a", ".aac", ".wav", ".flac", ".ogg", ".oga", ".opus", ".wma", ".amr", ".mid", ".midi")

    fun isAudio(name: String) = Paths.extension(name).lowercase(Locale.US) in audio
}

/** Whether this file name is that of an audio file. */
fun String.isAudioFormat() = FileTypes.isAudio(this)
