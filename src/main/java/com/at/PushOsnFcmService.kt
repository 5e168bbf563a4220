/*
 * Turns incoming Firebase data messages into a playlist notification. onMessageReceived drops any
 * message without a "message" entry or with a version below 300. For the rest, it creates a
 * PushPictureListener holding the message's data, title and text, and keeps it in messageHandler.
 * It then asks Glide, on the main thread, to load the thumbnail URL as a bitmap with that listener
 * attached. The companion's showPlaylistNotification takes the title, text, an optional bitmap and
 * one intent extra. It posts a media-style notification whose Play action and tap both open
 * MainActivity.
 */
package com.at

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build

import atradio.app.R

import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import compat.NotificationBuilder

import util.NotificationChannels

import app.playback.tasks.ErrorReporter
import core.PushPictureListener

import androidx.media.app.NotificationCompat.MediaStyle

class PushOsnFcmService : FirebaseMessagingService() {
    /**
     * Holds the listener for the most recent message only. Each new message replaces it, and
     * nothing here clears it.
     */
    var messageHandler: PushPictureListener? = null

    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        // Without a "message" entry the whole message is ignored, so a payload holding only a
        // title does nothing.
        val fcmMessage = data["message"] ?: return

        val fcmTitle = data["title"]

        // A missing version counts as 300, so it passes the check below. A present but blank
        // version stops processing. For example, "299" returns early, while "300" or "412"
        // continue.
        val fcmVersion = data["version"] ?: "300"
        if (fcmVersion.isBlank())
            return
        try {
            if (fcmVersion.toInt() < 300)
                return
        } catch (e: NumberFormatException) {
            // A non-numeric version such as "3.0" is reported through ErrorReporter with false as
            // its second argument, and the message is dropped.
            ErrorReporter.reportError(e, false);return
        }

        val thumbnailUrl = data["thumbnail_url"]

        // Each message gets a handler of its own data, title and text.
        val handler = PushPictureListener(data, this, fcmTitle, fcmMessage)
        messageHandler = handler

        // Glide's request is started on the main thread through the app's handler. The result
        // arrives at the handler's listener callbacks, not as a return value here. A null
        // thumbnail URL is still passed to load.
        BaseApplication.mainHandler.post {
            Glide.with(this).asBitmap().load(thumbnailUrl).listener(handler).submit()
        }

        remoteMessage.from

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            remoteMessage.data.toString()
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            remoteMessage.notification
        }
    }

    companion object {
        @JvmStatic
        fun showPlaylistNotification(
            service: PushOsnFcmService,
            fcmExtraType: String?,
            fcmExtraValue: String?,
            fcmTitle: String?,
            fcmMessage: String?,
            bmp: Bitmap?
        ) {
            // A PendingIntent will be fired when the
            // notification is clicked. The app's
            // MainActivity will be started.
            val context: Context = service.applicationContext
            // Returns without notifying if the context, or the base context it wraps, is an
            // Activity that is destroyed or finishing.
            if (context is Activity) {
                val activity = context
                if (activity.isDestroyed || activity.isFinishing) {
                    return
                }
            } else if (context is ContextWrapper) {
                val baseContext = context.baseContext
                if (baseContext is Activity) {
                    val activity = baseContext
                    if (activity.isDestroyed || activity.isFinishing) {
                        return
                    }
                }
            }
            val intent = Intent(
                context,
                MainActivity::class.java
            )
            // CLEAR_TOP brings an existing MainActivity to the front and closes the activities
            // above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The extra's key and value both come from the caller.
            intent.putExtra(fcmExtraType, fcmExtraValue)
            // Request code 0 is used for every notification. ONE_SHOT lets the intent fire once.
            // On API 23 and above it is also marked IMMUTABLE.
            val pendingIntent = PendingIntent.getActivity(
                context, 0,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT else PendingIntent.FLAG_ONE_SHOT
            )

            val defaultSoundUri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION
            )
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            val notificationBuilder =
                NotificationBuilder(context, "fcm_new_playlists")
            notificationBuilder.visibility = Notification.VISIBILITY_PUBLIC
            notificationBuilder.notification.icon = R.drawable.play_circle_24
            notificationBuilder.color = -174560
            // The single "Play" action uses the same PendingIntent as tapping the notification
            // body.
            notificationBuilder.addAction(R.drawable.ic_play_36, "Play", pendingIntent)
            val mediaStyle = MediaStyle()
            // Index 0 is the Play action added above, so it stays visible when the notification is
            // collapsed.
            mediaStyle.setShowActionsInCompactView(0)
            notificationBuilder.setStyle(mediaStyle)
            notificationBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(fcmTitle)
            notificationBuilder.setFlag(
                Notification.FLAG_AUTO_CANCEL, true)
            notificationBuilder.contentText = NotificationBuilder.limitCharSequenceLength(
                fcmMessage
            )
            notificationBuilder.setSound(defaultSoundUri)
            notificationBuilder.contentIntent = pendingIntent
            notificationBuilder.priority = Notification.PRIORITY_MAX
            notificationBuilder.setLargeIcon(bmp)
            // From Android O on, a notification needs a registered channel. The channel comes from
            // NotificationChannels, with prepare called before createChannel.
            if (Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.O
            ) {
                NotificationChannels.prepare()
                val channel: NotificationChannel = NotificationChannels.createChannel()


                notificationManager?.createNotificationChannel(channel)
            }
            notificationBuilder.priority = Notification.PRIORITY_MAX
            val notification =
                notificationBuilder.build()

            // DEFAULT_LIGHTS is OR-ed into whatever defaults build() produced, so any existing
            // default flags are kept.
            notification.defaults =
                notification.defaults or Notification.DEFAULT_LIGHTS
            // The fixed id 10 means each new playlist notification replaces the previous one
            // instead of adding another.
            notificationManager?.notify(10, notification)
        }
    }
}
