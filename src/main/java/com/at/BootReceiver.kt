/*
 * When a broadcast arrives and at least seven days have passed since Options.lastUsing, builds a
 * high-priority, auto-cancelling notification whose tap opens MainActivity, and posts it. Title
 * and message text come from ArtistInfo.text, and the message also fills the expanded big-text
 * style.
 */
package com.at

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import atradio.app.R

import com.at.components.options.Options

import app.download.ArtistInfo

import androidx.core.app.NotificationCompat.BigTextStyle
import compat.NotificationBuilder

import text.StringUtils

// Posts a reminder notification when the app has not been used for a week
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // The week is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an Int before it is
        // added to lastUsing.
        if (System.currentTimeMillis() >= Options.lastUsing + 7 * 24 * 60 * 60 * 1000) {
            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_ONE_SHOT alone;
            // ONE_SHOT lets the tap intent fire just once.
            val contentIntent = PendingIntent.getActivity(
                context,
                0,
                mainIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
            )

            val title = ArtistInfo.text(context, R.string.so_many_days_without_music)
            val message = ArtistInfo.text(context, R.string.lets_play_some_music)
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val notificationBuilder = NotificationBuilder(context, "playback_notification")
            notificationBuilder.contentIntent = contentIntent
            with(notificationBuilder.notification) {
                this.icon = R.drawable.play_circle_24
                `when` = 0

                notificationBuilder.color = -0x2a9e0
            }
            notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true)

            val style = BigTextStyle()
            with(style) {
                bigText(NotificationBuilder.limitCharSequenceLength(message))
            }

            notificationBuilder.setStyle(style)

            notificationBuilder.priority = Notification.PRIORITY_HIGH
            notificationBuilder.contentText = NotificationBuilder.limitCharSequenceLength(message)
            // A null or blank title leaves the notification without a content title rather than
            // showing an empty one.
            if (title != null && !StringUtils.isBlank(title)) {
                notificationBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(title)
            }

            val notification: Notification = notificationBuilder.build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // On Android O and later a notification posted to a missing channel is not shown,
                // so the channel is created before notify; repeating this with the same id is
                // harmless.
                nm?.createNotificationChannel(NotificationChannel("playback_notification", context.getString(R.string.application_title), NotificationManager.IMPORTANCE_HIGH))
            // The fixed id 0 replaces an earlier reminder instead of stacking another.
            nm?.notify(0, notification)
        }
    }
}
