package app.download

import okhttp3.Interceptor
import okhttp3.Response

/** Sends [value] as the Authorization header of each request, as the app's backend expects. */
class AuthHeaderInterceptor(private val value: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", value).build())
}
