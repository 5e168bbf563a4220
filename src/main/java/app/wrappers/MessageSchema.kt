package app.wrappers

import androidx.datastore.preferences.protobuf.MessageLite

/** Writes a message's fields through a [DelegatingHolder] (protobuf's Schema, which the library keeps to itself). */
fun interface MessageSchema {
    fun writeTo(message: MessageLite, writer: DelegatingHolder)
}
