package app.share

/** The patterns IntentRouter matches shared links and texts with; group 1 is the part it keeps. */
object SharePatterns {
    val videoUrl = StringSupplier.ZERO
    val playlistUrl = StringSupplier.ONE
    val channelUrl = StringSupplier.TWO
    val handleText = StringSupplier.THREE
}
