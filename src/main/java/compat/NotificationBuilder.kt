/*
 * Collects a notification's parts in fields and setters, and hands them all to
 * NotificationCompat.Builder for the given channel only in build, so the parts may be set in any
 * order. The small icon and the time are read from the plain notification field, so callers set
 * those there before build; the flags from setFlag are added onto the built notification
 * afterwards. Each build makes a new notification from the fields as they stand then.
 */
package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat

/**
 * A notification put together part by part, then made by NotificationCompat.Builder in [build].
 * [notification] carries the small icon and the time; [setFlag] adds flags such as auto-cancel.
 */
class NotificationBuilder(private val context: Context, private val channelId: String) {
    val notification = Notification()
    var visibility = NotificationCompat.VISIBILITY_PRIVATE
    var color = NotificationCompat.COLOR_DEFAULT
    var priority = NotificationCompat.PRIORITY_DEFAULT
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var contentIntent: PendingIntent? = null
    private var style: NotificationCompat.Style? = null
    private var sound: Uri? = null
    private var largeIcon: Bitmap? = null
    private var flags = 0
    private val actions = ArrayList<NotificationCompat.Action>()

    fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) {
        actions += NotificationCompat.Action(icon, title, intent)
    }

    fun setStyle(style: NotificationCompat.Style?) {
        this.style = style
    }

    fun setSound(sound: Uri?) {
        this.sound = sound
    }

    fun setLargeIcon(icon: Bitmap?) {
        largeIcon = icon
    }

    fun setFlag(mask: Int, value: Boolean) {
        // Sets or clears the bits of mask: with flags 0x18, setFlag(0x10, false) leaves 0x08.
        flags = if (value) flags or mask else flags and mask.inv()
    }

    fun build(): Notification {
        val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(notification.icon)
            .setWhen(notification.`when`).setVisibility(visibility).setColor(color).setPriority(priority)
            .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent)
            .setStyle(style).setSound(sound).setLargeIcon(largeIcon)
        actions.forEach { builder.addAction(it) }
        // The OR keeps the flags the builder set itself; clearing a mask only drops bits that
        // setFlag added.
        return builder.build().also { it.flags = it.flags or flags }
    }

    companion object {
        /**
         * 5 × 1024 = 5120 chars; longer text keeps its first 5120, while shorter text and null
         * come back as they are.
         */
        private const val MAX_LENGTH = 5 * 1024

        /** [text] cut to the length a notification keeps. */
        fun limitCharSequenceLength(text: CharSequence?) =
            if (text != null && text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
    }
}
