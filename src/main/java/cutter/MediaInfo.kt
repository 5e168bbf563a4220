package cutter

import java.io.Serializable

/** The media file the editor opens. */
class MediaInfo : Serializable {
    var path = ""
}
