package ports

/** A web message port given by the WebView support library. */
typealias PortAdapter = androidx.webkit.internal.WebMessagePortImpl
