package app.download

/**
 * What the client of each host with a client of its own (MediaFetcher.selectClient) adds: the
 * User-Agent the host is sent, the setting "<host>_user_agent", else the system's.
 */
object HostClientSpecs {
    private fun userAgent(host: String) =
        lazy { UserAgentInterceptor(ApiUrls.setting("${host}_user_agent", System.getProperty("http.agent") ?: "")) }

    val primaryHost = userAgent("primary_host")
    val secondHost = userAgent("second_host")
    val thirdHost = userAgent("third_host")
    val fourthHost = userAgent("fourth_host")
    val fifthHost = userAgent("fifth_host")
    val sixthHost = userAgent("sixth_host")
}
