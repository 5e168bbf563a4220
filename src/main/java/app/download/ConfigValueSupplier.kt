/*
 * Each ConfigValueSupplier is a function object whose result depends only on the index fixed at
 * construction, so it can be passed to Kotlin lazy or called directly. invoke first handles
 * indexes 12 to 21: date formatters, a drawable, Glide request options and signature keys, aspect
 * ratios and a right-to-left flag. Every other index goes to a second when, which builds strings
 * from StringCodec and AppSettings values. invoke keeps no state, so every call builds its value
 * again.
 */
package app.download

import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import atradio.app.R
import com.bumptech.glide.signature.ObjectKey
import com.at.BaseApplication
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal class ConfigValueSupplier(private val index: Int) : () -> Any? {

    override fun invoke(): Any? = when (index) {
        12 -> Calendar.getInstance()
        13 -> SimpleDateFormat("yyyy-MM-dd", Locale.US)
        14 -> SimpleDateFormat("", Locale.US)
        15 -> {
            // Returns null rather than throwing when the application context has not been set.
            val application: BaseApplication? = BaseApplication.appContext
            if (application != null) {
                ContextCompat.getDrawable(application, R.drawable.shape_chip_youtube_coverart)
            } else {
                null
            }
        }
        16 -> RequestOptions.bitmapTransform(CenterCrop())
        // 8:9 for index 17, 16:9 otherwise
        17 -> if (index == 17) 4f / 4.5f else 16f / 9f
        // The index is already fixed by each branch, so 17 always takes the 4/4.5 ≈ 0.889 arm and
        // this branch always takes the 16/9 ≈ 1.778 arm.
        18 -> if (index == 17) 4f / 4.5f else 16f / 9f
        19 -> createDescriptor()
        20 -> createDescriptor()
        // true when the default locale lays text out right to left, false when it is left to
        // right.
        21 -> if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_LTR) {
            true
        } else {
            false
        }
        else -> when (index) {
            0 -> StringCodec.decode("")
            1 -> StringCodec.decode("")
            2 -> StringCodec.decode("")
            3 -> StringCodec.decode("")
            4 -> StringCodec.decode("")
            5 -> StringCodec.decode("")
            6 -> StringCodec.decode("")
            7 -> StringCodec.decode("")
            // String.format with %s%s just joins its two arguments. A null argument would print as
            // the text null.
            8 -> String.format("%s%s",
                AppSettings.primaryPrefix(),
                AppSettings.commonSuffix.value
            )
            9 -> String.format("%s%s",
                AppSettings.primaryPrefix(),
                StringCodec.decode("")
            )
            // Index 10 uses secondaryPrefix instead of primaryPrefix. The else after it catches
            // index 11 and any index outside 0 to 21, and formats the current time with a new
            // SimpleDateFormat.
            10 -> String.format("%s%s",
                AppSettings.secondaryPrefix.value,
                AppSettings.commonSuffix.value
            )
            else -> SimpleDateFormat("", Locale.US).format(Date())
        }
    }

    /**
     * Index 19 selects the primary descriptor key. Every other index, 20 included, selects the
     * secondary one, wrapped in a Glide ObjectKey.
     */
    fun createDescriptor(): ObjectKey {
        return when (index) {
            19 -> ObjectKey(AppSettings.primaryDescriptorKey.value)
            else -> ObjectKey(AppSettings.secondaryDescriptorKey.value)
        }
    }

    companion object {
        /**
         * There is one shared instance for each index from 0 to 21. Because they hold no state,
         * callers reuse these instead of constructing new suppliers.
         */
        @JvmField
        val KEY_0 = ConfigValueSupplier(0)

        @JvmField
        val KEY_1 = ConfigValueSupplier(1)

        @JvmField
        val KEY_2 = ConfigValueSupplier(2)

        @JvmField
        val KEY_3 = ConfigValueSupplier(3)

        @JvmField
        val KEY_4 = ConfigValueSupplier(4)

        @JvmField
        val KEY_5 = ConfigValueSupplier(5)

        @JvmField
        val KEY_6 = ConfigValueSupplier(6)

        @JvmField
        val KEY_7 = ConfigValueSupplier(7)

        @JvmField
        val KEY_8 = ConfigValueSupplier(8)

        @JvmField
        val KEY_9 = ConfigValueSupplier(9)

        @JvmField
        val KEY_10 = ConfigValueSupplier(10)

        @JvmField
        val KEY_11 = ConfigValueSupplier(11)

        @JvmField
        val KEY_12 = ConfigValueSupplier(12)

        @JvmField
        val KEY_13 = ConfigValueSupplier(13)

        @JvmField
        val KEY_14 = ConfigValueSupplier(14)

        @JvmField
        val KEY_15 = ConfigValueSupplier(15)

        @JvmField
        val KEY_16 = ConfigValueSupplier(16)

        @JvmField
        val KEY_17 = ConfigValueSupplier(17)

        @JvmField
        val KEY_18 = ConfigValueSupplier(18)

        @JvmField
        val KEY_19 = ConfigValueSupplier(19)

        @JvmField
        val KEY_20 = ConfigValueSupplier(20)

        @JvmField
        val KEY_21 = ConfigValueSupplier(21)
    }
}
