/*
 * Builds a track's source URL from its flags, and the first match wins; unmatched tracks give an
 * empty string.
 */
package app.artist

import kotlinx.coroutines.withContext
import app.coroutines.CoroutineDispatchers
import app.remote.FetchRemoteLinkLambda

class ResolveTrackUrlLambda(val info: Track)
{
	suspend operator fun invoke(): String = when
	{
		info.isYouTube -> "https://youtu.be/" + info.id

		info.isRemote ->
			if (info.isDownloaded) info.id
			else withContext(CoroutineDispatchers.io, FetchRemoteLinkLambda(info.id, null))

		info.isJamendoSource ->
		{
			when
			{
				// Without an audio link the id is returned; with one, only isJamendo tracks get a
				// URL, e.g. "JAT_42" gives trackid=42.
				!info.hasAudioLink -> { info.id }

				info.isJamendo -> "http://mp3l.jamendo.com/?trackid=" + info.id.replace("JAT_", "") + "&format=mp31&u=0"

				else -> ""
			}
		}

		info.isPodcast -> info.id.replace("POD_", "")

		info.isDropbox -> info.id

		else -> ""
	}
}
