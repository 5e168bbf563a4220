package app.download

/**
 * Keeps the text that the code hides behind decode("...") hidden: nothing is decoded, each call
 * returns its argument as it is. Values the app needs from that text are settings (ApiUrls).
 */
object StringCodec {
    fun decode(text: String) = text
}
