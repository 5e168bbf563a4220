package messages

/** A message posted from a web page: string or array-buffer data and its ports. */
typealias WebMessageData = androidx.webkit.WebMessageCompat
