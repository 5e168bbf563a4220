/*
 * Maps a track to where its audio is read from, checking flags in order so the first match wins.
 * Remote tracks that are not downloaded fetch a link on the IO dispatcher, while most others
 * prefer a stored link over one built from the id.
 */
package app.artist

import android.os.Environment
import kotlinx.coroutines.withContext
import app.coroutines.CoroutineDispatchers
import app.download.ApiUrls
import app.download.DropboxLinks
import app.download.TrackLinks
import app.dropbox.DropboxManager
import app.remote.FetchRemoteLinkLambda

class ResolveTrackPathLambda(val info: Track)
{
	suspend operator fun invoke(): String = when
	{
		// Remote tracks that are not downloaded yet are resolved off the caller's thread
		info.isRemote && !info.isDownloaded -> withContext(CoroutineDispatchers.io, FetchRemoteLinkLambda(info.id, null))

		// Uses ifEmpty, so a whitespace-only stored link is kept; "JAT_7" falls back to the base
		// URL plus "7".
		info.isJamendo -> TrackLinks.getLink(info.id)
			.ifEmpty { ApiUrls.jamendoTrackUrl + info.id.replace("JAT_", "") }

		info.isSoundCloud -> TrackLinks.getLink(info.id)
			.ifBlank { String.format(ApiUrls.soundCloudStreamFormat, info.id) }

		info.isPodcast -> TrackLinks.getLink(info.id)
			.ifBlank { info.id.replace("POD_", "") }

		info.isDirectLink -> TrackLinks.getLink(info.id).ifBlank { info.id }

		info.isCloud -> TrackLinks.getLink(info.id)
			.ifBlank { String.format(ApiUrls.cloudLinkFormat, info.id) }

		info.isDropbox ->
		{
			DropboxManager.getInstance()
			if (info.isSavedLocally)
				// removePrefix drops one leading slash, so "/a.mp3" is appended as "a.mp3".
				Environment.getExternalStorageDirectory().toString() + "/Music/atplayer/Dropbox/" + info.id.removePrefix("/")
			else
				DropboxLinks.linkFor(info.id)
		}

		else -> info.id
	}
}
