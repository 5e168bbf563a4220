package app.download

/** The media-store collection a file is looked up in. */
enum class MediaType { AUDIO, VIDEO }
