package text

import android.text.TextUtils
import android.widget.TextView

/** Lets a one-line text that is too long scroll by itself. */
fun TextView.enableMarquee() {
    setSingleLine()
    ellipsize = TextUtils.TruncateAt.MARQUEE
    marqueeRepeatLimit = -1
    isSelected = true
}
