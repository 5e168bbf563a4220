package app.artist

import android.content.Context
import app.playlist.fileName
import atradio.app.R
import com.at.components.options.Options
import java.io.File

/**
 * A playable item: a file on the device, a provider's track or stream, or a feed entry. [id]
 * carries the provider's prefix ("JAT_" Jamendo track, "JAL_"/"JAR_" Jamendo album/artist,
 * "POD_" podcast), or the link or file path itself.
 */
class Track(
    var path: String = "",
    var title: String = "",
    var artist: String = "",
    var album: String = "",
    var albumArtUri: String = "",
    var displayName: String = "",
    var dateAdded: Long = 0,
    var size: Long = 0,
    var modified: Long = 0,
) {
    var id = ""
    var url = ""
    var link = ""
    var author = ""
    var lyrics = ""
    var thumbnail = ""
    var coverUrl = ""
    var subtitle = ""
    var label = ""
    var details = ""
    /** What a genre page's "music" and "trending" entries open: their label, in the genre [genreCode]. */
    var query by this::label
    var tag by this::genreCode
    var remoteId = ""
    var albumArtPath = ""
    var genreCode = ""

    /** The feed entry's kind, e.g. "all_songs" or "trending_songs_ht". */
    var type = ""

    /** "m" for a movie, "v" for another video, empty for audio. */
    var mediaType = ""

    /** 1 for an item from a video provider's list. */
    var source = 0
    var typeCode = 0
    var priority = 0

    /** Where the file lies: 0 on the device or the web, 1 in Dropbox, 2 in the app's cloud. */
    var locationType = 0

    /** 0 not downloaded, 2 downloaded, 3 downloading. */
    var downloadStatus: Byte = 0
    var titleRes = -1L
    /** Liked by the user: kept in Options.likes under the track table's key, so it lasts beyond this copy and run. */
    var favorite
        get() = fileName() in Options.likes
        set(value) {
            Options.likes = if (value) Options.likes + fileName() else Options.likes - fileName()
        }
    var blocked = false
    /** Whether the songs recommended for this track were added to its list already. */
    var loaded = false
    fun isLoaded() = loaded

    val name get() = title
    val urlId get() = id
    @get:JvmName("trackIdValue") val trackId get() = id
    val category get() = type
    fun category() = type
    val contentType get() = mediaType
    val downloadState get() = downloadStatus.toInt()
    val providerType get() = source
    val providerId get() = PREFIXES.fold(id) { s, prefix -> s.removePrefix(prefix) }
    val imageUrl get() = thumbnail.ifEmpty { coverUrl }.ifEmpty { albumArtUri }
    fun artworkUrl() = imageUrl
    fun getArtworkUrl() = imageUrl
    fun url() = url.ifEmpty { path.ifEmpty { id } }
    fun downloadUrl() = url()
    fun filePath() = path
    fun postLink() = link
    fun displayName() = title.ifEmpty { displayName }.ifEmpty { File(path).name }
    fun buildDisplayName() = if (hasArtist()) "$artist - ${displayName()}" else displayName()
    fun getSubtitle(context: Context) =
        subtitle.ifEmpty { artist }.ifEmpty { if (isLocal()) context.getString(R.string.local_file_system) else album }
    fun hasArtist() = artist.isNotBlank()
    /**
     * Whether the track's source reports lyrics of its own, which hide the player's lyrics button
     * (MainActivity.updateLyricsIcon); none does. [lyrics], the text imported from the lyrics page,
     * is shown by that button.
     */
    fun hasLyrics() = false
    fun hasDescription() = details.isNotBlank()
    fun hasSourceUrl() = link.isNotBlank()
    fun hasVideoId() = isYouTube
    fun hasAlbumInfo() = album.isNotBlank()

    /** The cover of a file on the device: its album art, else the image from the web. */
    val coverPath get() = albumArtPath.ifEmpty { imageUrl }
    fun getTrackId() = id

    /** Same artist and title (or same id) means the same song. */
    fun identityKey() = if (title.isNotBlank()) "${artist.trim()}|${title.trim()}".lowercase() else id
    fun canMatch() = !isStream()
    fun key() = id.ifEmpty { identityKey() }

    fun updatePath(path: String) {
        this.path = path
        displayName = File(path).name
    }

    fun applyLabel(label: String?) {
        if (!label.isNullOrBlank()) this.label = label
    }

    private fun from(host: String) = url.contains(host, true) || id.contains(host, true)

    // Providers
    val isYouTube get() = source == 1 || from("youtu")
    fun isYoutube() = isYouTube
    @get:JvmName("jamendoFlag") val isJamendo get() = id.startsWith("JAT_") || from("jamendo")
    fun isJamendo() = isJamendo
    val isJamendoSource get() = isJamendo || id.startsWith("JAL_") || id.startsWith("JAR_")
    val hasAudioLink get() = id.startsWith("JAT_")
    @get:JvmName("podcastFlag") val isPodcast get() = id.startsWith("POD_")
    fun isPodcast() = isPodcast
    val isSoundCloud get() = from("soundcloud")
    val isAudius get() = from("audius")
    @get:JvmName("hearthisFlag") val isHearthis get() = from("hearthis")
    fun isHearthis() = isHearthis
    val isHearThis get() = isHearthis
    @get:JvmName("spreakerFlag") val isSpreaker get() = from("spreaker")
    fun isSpreaker() = isSpreaker
    val isShoutcast get() = from("shoutcast") || from("radio-browser")
    val isMixcloud get() = from("mixcloud")
    val isBandcamp get() = from("bandcamp")
    val isDropbox get() = locationType == 1
    val isCloud get() = locationType == 2
    fun isProviderTrack() = isJamendo || isSoundCloud || isAudius || isHearthis || isSpreaker || isMixcloud || isBandcamp
    @get:JvmName("remoteFlag") val isRemote get() = isProviderTrack()
    fun isRemote() = isRemote

    // Kinds of media and links
    fun isRadio() = type == "radio" || isShoutcast
    fun isRadioStream() = isRadio() && url().startsWith("http")
    fun isStream() = isRadio()
    fun isLocal() = path.startsWith("/")
    fun isLocalFile() = isLocal()
    /** A Dropbox file that was downloaded. */
    val isSavedLocally get() = isDownloaded
    val isDirectLink get() = url().startsWith("http") && !isYouTube && !isProviderTrack() && !isPodcast && !isStream()
    val isDirect get() = isDirectLink
    fun isDirectUrl() = isDirectLink
    fun isVideo() = mediaType.isNotEmpty() || isYouTube
    fun isOnlineVideo() = isVideo() && !isLocal()
    /** Sound to play: a media address, a file, a provider's track or an episode; a page or list row is none. */
    fun isAudio() = !isVideo() && !isStream() && (url.isNotEmpty() || isLocal() || isProviderTrack() || isPodcast)
    @get:JvmName("downloadedFlag") val isDownloaded get() = downloadState == 2
    fun isDownloaded() = isDownloaded
    val isDeletable get() = isLocal() || isDownloaded
    fun isEmpty() = id.isEmpty() && url.isEmpty() && path.isEmpty()
    fun isPlayable() = !isEmpty()
    val isQueueable get() = isPlayable() && !isStream()
    fun isFavorite() = favorite
    fun isBlocked() = blocked
    fun isRestricted() = blocked

    /** A row that only separates groups of tracks: it has nothing to play. */
    val isSeparator get() = isEmpty()

    /** A stream runs on without a next track; anything else can be followed by one. */
    fun hasNext() = !isStream()

    companion object {
        private val PREFIXES = listOf("JAT_", "JAL_", "JAR_", "POD_")
    }
}
