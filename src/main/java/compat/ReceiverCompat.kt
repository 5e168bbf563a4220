package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Registers broadcast receivers as ContextCompat does, with [flags] telling whether other apps may send to them. */
object ReceiverCompat {
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) =
        ContextCompat.registerReceiver(context, receiver, filter, flags)
}
