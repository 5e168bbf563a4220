package audio

/** The audio-attributes builder (kind 18 of the holder, over AudioAttributes.Builder). */
typealias AttributesBuilder = app.wrappers.DelegatingHolder
