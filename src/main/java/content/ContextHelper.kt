package content

import android.content.Context
import androidx.core.content.ContextCompat

object ContextHelper {
    /** The system service of [type], or null where the device has none. */
    fun <T> getService(context: Context, type: Class<T>): T? = ContextCompat.getSystemService(context, type)
}
