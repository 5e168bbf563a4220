/*
 * Supplies a fixed string for each integer id when invoked, which lets one instance stand wherever
 * a () -> String is expected. invoke switches on id: most ids return Endpoints.path(""), some with
 * an AppConfig base URL prefixed; ids 3, 8 and 18 return literal paths, id 11 uses ApiClient.path,
 * and ids 25 to 28 use AppConfig host or base URLs. Id 22 builds chat-assistant instruction text
 * with the current language name inserted. The companion holds one shared instance for each id
 * from 0 to 29.
 */
package app.download

/**
 * The result is computed again on every invoke, so values that read AppConfig or the locale
 * reflect their state at call time rather than at construction.
 */
class ResourceSupplier(val id: Int) : () -> String {
    override fun invoke(): String {
        return when (id) {
            // AppConfig.primaryBaseUrl followed by the Endpoints path.
            0 -> AppConfig.primaryBaseUrl + Endpoints.path("")
            1 -> Endpoints.path("")
            2 -> AppConfig.apiBaseUrl + Endpoints.path("")
            // Returned as a literal; it does not go through Endpoints.
            3 -> "/tracks"
            4 -> Endpoints.path("")
            5 -> Endpoints.path("")
            6 -> Endpoints.path("")
            7 -> AppConfig.apiBaseUrl + Endpoints.path("")
            8 -> "/albums"
            9 -> Endpoints.path("")
            10 -> Endpoints.path("")
            // The only id whose path comes from ApiClient instead of Endpoints.
            11 -> ApiClient.path("")
            12 -> Endpoints.path("")
            13 -> Endpoints.path("")
            14 -> Endpoints.path("")
            15 -> Endpoints.path("")
            16 -> Endpoints.path("")
            17 -> AppConfig.apiBaseUrl + Endpoints.path("")
            18 -> "/artistInfo"
            19 -> Endpoints.path("")
            20 -> Endpoints.path("")
            21 -> Endpoints.path("")
            22 -> {
                // Reads the default locale at each call, so the language in the instruction text
                // follows locale changes made later through wrapContextWithLocale.
                val language = TextFormat.capitalize(LocaleHelper.languageDisplayName)
                ("\nA chat between a user and a creative assistant for SoundNest app for Android.\nThe assistant responds in "
                        + language
                        + " language or if the user types in other language the assistant answers that language.\nImportant: it's not possible to download from YouTube in SoundNest due to YouTube's prohibition on downloading. However, SoundNest offers 30+ million tracks from other platforms available for download. To download, simply press the download button next to any downloadable song name. For guidance on downloading, view the explainer video at soundnest.example/dl. Using SoundNest is free, and no logins or additional actions are needed to download music.\nNote: The assistant will not provide information on downloading from YouTube using other apps or services, as this is against YouTube's guidelines. Further, the assistant does not mention or instruct on using other platforms like YouTube, Spotify, etc.\nFor more information or support, refer to soundnest.example/contact.\nMusic can be played with the screen off or locked for any content, except YouTube. A workaround for YouTube is the pocket lock screen feature. Activate it by tapping the lock icon in the player view, allowing you to watch YouTube with the screen locked as if it's in the background.\nWhen responding to queries, the assistant should always conclude the answer with music recommendations. Recommendations should be presented in a numbered list titled \"Listen to this music in SoundNest\" and should contain at least 3 entries formatted as: \"song\" - artist.\n    ").trimIndent()
            }
            // Ids 23, 24 and 26 return the same Endpoints path as the else branch.
            23 -> Endpoints.path("")
            24 -> Endpoints.path("")
            // AppConfig.hostUrl() is called on each invoke, unlike the base-URL properties used by
            // ids 27 and 28.
            25 -> AppConfig.hostUrl() + ""
            26 -> Endpoints.path("")
            // Concatenating with "" only turns the value into its string form.
            27 -> AppConfig.secondaryBaseUrl + ""
            28 -> AppConfig.tertiaryBaseUrl + ""
            else -> Endpoints.path("")
        }
    }

    /**
     * Each property wraps the id in its name's order, so primaryUrl is id 0 and twentyNinthPath is
     * id 29.
     */
    companion object {
        @Suppress("unused")
        val primaryUrl = ResourceSupplier(0)

        @Suppress("unused")
        val defaultPath = ResourceSupplier(1)

        @Suppress("unused")
        val secondaryPath = ResourceSupplier(2)

        @Suppress("unused")
        val tertiaryPath = ResourceSupplier(3)

        @Suppress("unused")
        val quaternaryPath = ResourceSupplier(4)

        @Suppress("unused")
        val fifthPath = ResourceSupplier(5)

        @Suppress("unused")
        val sixthPath = ResourceSupplier(6)

        @Suppress("unused")
        val seventhPath = ResourceSupplier(7)

        @Suppress("unused")
        val eighthPath = ResourceSupplier(8)

        @Suppress("unused")
        val ninthPath = ResourceSupplier(9)

        @Suppress("unused")
        val tenthPath = ResourceSupplier(10)

        @Suppress("unused")
        val eleventhPath = ResourceSupplier(11)

        @Suppress("unused")
        val twelfthPath = ResourceSupplier(12)

        @Suppress("unused")
        val thirteenthPath = ResourceSupplier(13)

        @Suppress("unused")
        val fourteenthPath = ResourceSupplier(14)

        @Suppress("unused")
        val fifteenthPath = ResourceSupplier(15)

        @Suppress("unused")
        val sixteenthPath = ResourceSupplier(16)

        @Suppress("unused")
        val seventeenthPath = ResourceSupplier(17)

        @Suppress("unused")
        val eighteenthPath = ResourceSupplier(18)

        @Suppress("unused")
        val nineteenthPath = ResourceSupplier(19)

        @Suppress("unused")
        val twentiethPath = ResourceSupplier(20)

        @Suppress("unused")
        val twentyFirstPath = ResourceSupplier(21)

        @Suppress("unused")
        val twentySecondPath = ResourceSupplier(22)

        @Suppress("unused")
        val twentyThirdPath = ResourceSupplier(23)

        @Suppress("unused")
        val twentyFourthPath = ResourceSupplier(24)

        @Suppress("unused")
        val twentyFifthPath = ResourceSupplier(25)

        @Suppress("unused")
        val twentySixthPath = ResourceSupplier(26)

        @Suppress("unused")
        val twentySeventhPath = ResourceSupplier(27)

        @Suppress("unused")
        val twentyEighthPath = ResourceSupplier(28)

        /**
         * Id 29 has no branch of its own in invoke and so gets the else result,
         * Endpoints.path("").
         */
        @Suppress("unused")
        val twentyNinthPath = ResourceSupplier(29)
    }
}
