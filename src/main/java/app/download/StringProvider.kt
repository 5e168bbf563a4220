/*
 * Supplies a string chosen by a fixed index. As a () -> String, it lets callers hold it and
 * compute the value on each call instead of up front. Each branch builds its result from
 * Resources2.resolve, AppUtils.resolve or the ApiUrls helpers, some prefixing a base or API URL.
 * Indices 0 to 28 have their own branches; any other index, negatives included, falls through to
 * else.
 */
package app.download

class StringProvider(private val index: Int) : () -> String {

    override fun invoke(): String {
        return when (this.index) {
            0 -> Resources2.resolve("")
            1 -> ApiUrls.baseUrl() + ""
            2 -> Resources2.resolve("")
            3 -> Resources2.resolve("")
            4 -> ApiUrls.resolveUrl(Resources2.resolve(""))
            5 -> Resources2.resolve("")
            6 -> Resources2.resolve("")
            7 -> ApiUrls.baseUrl() + ""
            8 -> Resources2.resolve("")
            9 -> Resources2.resolve("")
            10 -> ApiUrls.apiUrl() + ApiUrls.defaultEndpoint.value
            11 -> Resources2.resolve("")
            12 -> Resources2.resolve("")
            13 -> Resources2.resolve("")
            14 -> ApiUrls.baseUrl() + ""
            15 -> ApiUrls.baseUrl() + ""
            16 -> Resources2.resolve("")
            17 -> Resources2.resolve("")
            18 -> Resources2.resolve("")
            19 -> Resources2.resolve("")
            20 -> AppUtils.resolve("")
            21 -> Resources2.resolve("")
            22 -> Resources2.resolve("")
            23 -> Resources2.resolve("")
            24 -> Resources2.resolve("")
            25 -> Resources2.resolve("")
            26 -> Resources2.resolve("")
            27 -> ApiUrls.apiUrl() + Resources2.resolve("")
            28 -> ApiUrls.apiUrl() + Resources2.resolve("")
            else -> Resources2.resolve("")
        }
    }
}
