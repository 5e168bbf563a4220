package webfeature

import androidx.webkit.internal.JavaScriptReplyProxyImpl
import androidx.webkit.internal.WebViewFeatureInternal
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import java.util.concurrent.Callable

/** WebView features the message listener checks. */
object Features {
    /** Messages carry a typed payload (string or array buffer). */
    @JvmField
    val messagePayload = WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER
}

/** Makes the reply proxy that a WebView reply-proxy boundary object keeps as its peer. */
class PeerCreator(private val proxy: IsomorphicObjectBoundaryInterface, kind: Int) : Callable<Any> {
    override fun call(): Any = JavaScriptReplyProxyImpl(proxy as JsReplyProxyBoundaryInterface)
}
