package menu

import android.content.Context
import android.graphics.drawable.Animatable
import android.media.AudioAttributes
import android.view.GestureDetector
import android.view.View
import androidx.core.content.res.FontResourcesParserCompat
import typeface.FontStyleReader

/**
 * A helper the compat code makes in several forms, told apart by [kind]: the audio-attributes
 * builder (kind 18), a view's keyboard helper, a gesture detector, and the reader of a font
 * file's weight and slant. start and stop run [target] when it is an animation.
 */
class SharedHelper(@JvmField val target: Any?, @JvmField val kind: Int) : FontStyleReader {
    constructor(kind: Int) : this(AudioAttributes.Builder(), kind)

    constructor(view: View) : this(view, 6)

    constructor(context: Context, listener: GestureDetector.OnGestureListener) : this(GestureDetector(context, listener), 11)

    override fun getWeight(font: Any) = (font as FontResourcesParserCompat.FontFileResourceEntry).weight

    override fun isItalic(font: Any) = (font as FontResourcesParserCompat.FontFileResourceEntry).isItalic

    fun start() = (target as Animatable).start()

    fun stop() = (target as Animatable).stop()
}
