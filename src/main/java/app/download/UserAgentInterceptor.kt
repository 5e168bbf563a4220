/*
 * Adds a fixed User-Agent header to every OkHttp request passing through this interceptor.
 */
package app.download

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // header replaces any User-Agent the request already had.
        requestBuilder.header("User-Agent", this.userAgent)
        return chain.proceed(requestBuilder.build())
    }
}
