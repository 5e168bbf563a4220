package app.remote

import android.content.Context
import android.net.Uri
import app.download.ApiUrls
import kotlinx.coroutines.CoroutineScope
import themes.ClientFactory

/** Asks the content backend for the stream link of the provider's track [id]; [context] lets a failure warn about the network. */
class FetchRemoteLinkLambda(private val id: String, private val context: Context?) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope) =
        ClientFactory.get().fetchResponse(context, ApiUrls.resolveUrl("tracks/" + Uri.encode(id) + "/link")).trim()
}
