package push

import android.content.Context
import com.onesignal.OneSignal

/** The push-notification service, OneSignal, as the main screen starts it. */
object PushSdk {
    fun getInstance() = this

    val debug get() = OneSignal.Debug

    fun initWithContext(context: Context, appId: String) = OneSignal.initWithContext(context, appId)
}
