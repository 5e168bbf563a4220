/*
 * Supplies default values by index, with the index fixed at construction, for use as lazy
 * initializers or direct calls. invoke builds a list of strings for index 26 and decodes a
 * constant through StringCodec for indexes 0 to 25, 27 and 28. For any other index it passes a
 * decoded constant to AppSettings.resolveValue. Nothing is stored, so repeated calls redo the
 * decoding or list building unless the caller caches the result, as
 * CloudFolderLister.dispatcherScope does with KEY_28 through lazy.
 */
package app.download

internal class DefaultValueSupplier(private val index: Int) : () -> Any? {

    /**
     * The outer when checks 26 before the numbered branches, so index 26 never reaches
     * StringCodec.
     */
    override fun invoke(): Any? = when (index) {
        // listOf builds a new read-only list on each call. The entries keep the order written
        // here, starting with global.
        26 -> listOf(
            "global",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "ee",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        )
        else -> when (index) {
            // Each numbered branch returns whatever StringCodec.decode yields, with no further
            // processing.
            0 -> StringCodec.decode("")
            1 -> StringCodec.decode("")
            2 -> StringCodec.decode("")
            3 -> StringCodec.decode("")
            4 -> StringCodec.decode("")
            5 -> StringCodec.decode("")
            6 -> StringCodec.decode("")
            7 -> StringCodec.decode("")
            8 -> StringCodec.decode("")
            9 -> StringCodec.decode("")
            10 -> StringCodec.decode("")
            11 -> StringCodec.decode("")
            12 -> StringCodec.decode("")
            13 -> StringCodec.decode("")
            14 -> StringCodec.decode("")
            15 -> StringCodec.decode("")
            16 -> StringCodec.decode("")
            17 -> StringCodec.decode("")
            18 -> StringCodec.decode("")
            19 -> StringCodec.decode("")
            20 -> StringCodec.decode("")
            21 -> StringCodec.decode("")
            22 -> StringCodec.decode("")
            23 -> StringCodec.decode("")
            24 -> StringCodec.decode("")
            25 -> StringCodec.decode("")
            27 -> StringCodec.decode("")
            // Index 28 is the last numbered branch. The else below handles 29, a negative index or
            // any index above 29 by passing its decoded constant through AppSettings.resolveValue.
            28 -> StringCodec.decode("")
            else -> AppSettings.resolveValue(StringCodec.decode(""))
        }
    }

    companion object {
        /**
         * There is one shared instance for each index from 0 to 29. Only KEY_29 among them reaches
         * the resolveValue branch.
         */
        @JvmField
        val KEY_0 = DefaultValueSupplier(0)

        @JvmField
        val KEY_1 = DefaultValueSupplier(1)

        @JvmField
        val KEY_2 = DefaultValueSupplier(2)

        @JvmField
        val KEY_3 = DefaultValueSupplier(3)

        @JvmField
        val KEY_4 = DefaultValueSupplier(4)

        @JvmField
        val KEY_5 = DefaultValueSupplier(5)

        @JvmField
        val KEY_6 = DefaultValueSupplier(6)

        @JvmField
        val KEY_7 = DefaultValueSupplier(7)

        @JvmField
        val KEY_8 = DefaultValueSupplier(8)

        @JvmField
        val KEY_9 = DefaultValueSupplier(9)

        @JvmField
        val KEY_10 = DefaultValueSupplier(10)

        @JvmField
        val KEY_11 = DefaultValueSupplier(11)

        @JvmField
        val KEY_12 = DefaultValueSupplier(12)

        @JvmField
        val KEY_13 = DefaultValueSupplier(13)

        @JvmField
        val KEY_14 = DefaultValueSupplier(14)

        @JvmField
        val KEY_15 = DefaultValueSupplier(15)

        @JvmField
        val KEY_16 = DefaultValueSupplier(16)

        @JvmField
        val KEY_17 = DefaultValueSupplier(17)

        @JvmField
        val KEY_18 = DefaultValueSupplier(18)

        @JvmField
        val KEY_19 = DefaultValueSupplier(19)

        @JvmField
        val KEY_20 = DefaultValueSupplier(20)

        @JvmField
        val KEY_21 = DefaultValueSupplier(21)

        @JvmField
        val KEY_22 = DefaultValueSupplier(22)

        @JvmField
        val KEY_23 = DefaultValueSupplier(23)

        @JvmField
        val KEY_24 = DefaultValueSupplier(24)

        @JvmField
        val KEY_25 = DefaultValueSupplier(25)

        /**
         * This is the only shared instance that returns a list rather than a single value.
         */
        @JvmField
        val KEY_26 = DefaultValueSupplier(26)

        @JvmField
        val KEY_27 = DefaultValueSupplier(27)

        /**
         * Used by CloudFolderLister.dispatcherScope, whose lazy runs it at most once.
         */
        @JvmField
        val KEY_28 = DefaultValueSupplier(28)

        /**
         * Its index matches no numbered branch, so every call goes through
         * AppSettings.resolveValue.
         */
        @JvmField
        val KEY_29 = DefaultValueSupplier(29)
    }
}
