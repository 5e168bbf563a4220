// Stand-in for Dropbox's servers, which can't be reached here: every request of the Dropbox SDK
// goes, over plain HTTP, to the address in the setting "dropbox_url" (unless set, the base
// address of ApiUrls, on this machine), keeping its path ("/2/files/list_folder"...).
package app.download

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.OkHttp3Requestor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

object DropboxServers {
    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val target = ApiUrls.setting("dropbox_url", ApiUrls.baseUrl()).toHttpUrl()
        val url = chain.request().url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()

    /** The SDK's settings for the client [clientId], sending its requests to this machine. */
    fun requestConfig(clientId: String): DbxRequestConfig =
        DbxRequestConfig.newBuilder(clientId).withHttpRequestor(OkHttp3Requestor(http)).build()
}
