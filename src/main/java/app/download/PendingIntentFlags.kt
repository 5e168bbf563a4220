package app.download

import android.app.PendingIntent

/** The flags of the broadcasts the picture-in-picture controls send: updated in place and immutable. */
object PendingIntentFlags {
    const val broadcastFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
}
