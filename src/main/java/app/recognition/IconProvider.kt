package app.recognition

/** The icons of the picture-in-picture controls: app.playback.tasks.PipIcons. */
typealias IconProvider = app.playback.tasks.PipIcons
