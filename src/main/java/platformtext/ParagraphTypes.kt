package platformtext

/** Compose's measured paragraph, and the paint text is laid out with. */
typealias ParagraphMeasurer = androidx.compose.ui.text.ParagraphIntrinsics
typealias ParagraphPaint = android.text.TextPaint
