package sheets

import android.os.Looper
import androidx.core.os.HandlerCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior

object BottomSheetUtils {
    /** A handler on [looper] whose messages are not held back by sync barriers. */
    fun forLooper(looper: Looper) = HandlerCompat.createAsync(looper)

    /** Whether the sheet is in place on screen, that is not hidden away. */
    fun <T> isAttached(behavior: BottomSheetBehavior<*>) = behavior.state != BottomSheetBehavior.STATE_HIDDEN
}
