package app.util2

import app.keyinput.a1_2
import app.keyinput.k1_2
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.material3.h0_2
import atradio.app.R
import bh.h2_2
import bh.i0_2
import bh.o1_2
import com.at.BaseApplication
import com.at.tags.TagEditorActivity
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import g0.c0_2
import g0.h3_2
import g0.k3_2
import g0.m1_2
import g0.q2_2
import i9.w_2
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.Field
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.pow
import org.xmlpull.v1.XmlPullParser
import s.l0_2
import s6.y_2
import sections.Section
import sections.SectionLoader
import u.j1_2
import u.p1_2
import u.s0_2
import w0.g0_2
import w0.r0_2
import x.j0_2
import x.s_2
import x1.d0

fun View.setGone() {
    visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun ImageView.setScale(x: Float) {
    scaleX = x
    scaleY = x
}

fun Handler.removeAllCallbacks() {
    // A null token matches every pending callback and message.
    removeCallbacksAndMessages(null)
}

fun TextView.startMarquee() {
    setLayerType(View.LAYER_TYPE_HARDWARE, null)
    // Marquee scrolling only runs while the view is selected.
    isSelected = true
}

@JvmField
var buttonDrawableFieldChecked = false

@JvmField
var buttonDrawableField: Field? = null

fun CompoundButton.getButtonDrawable(): Drawable? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        e3.c_2.a(this)
    } else {
        // Older platforms only expose the drawable through the private field
        if (!buttonDrawableFieldChecked) {
            try {
                buttonDrawableField = CompoundButton::class.java.getDeclaredField("mButtonDrawable")
                buttonDrawableField!!.isAccessible = true
            } catch (e: NoSuchFieldException) {
            }
            // This flag is set even when the lookup failed, so the reflective lookup runs at most
            // once per process.
            buttonDrawableFieldChecked = true
        }
        if (buttonDrawableField != null) try {
            buttonDrawableField!![this] as Drawable?
        } catch (e: IllegalAccessException) {
            // After an access failure the field is dropped, and every later call returns null
            // without retrying.
            buttonDrawableField = null
            null
        } else null
    }
}

fun areSamePageOptions(options1: Bundle?, options2: Bundle?): Boolean {
    // This also covers the case where both are null.
    if (options1 === options2) {
        return true
    }
    // A null bundle counts as one with neither PAGE nor PAGE_SIZE set, since -1 is the default for
    // a missing key. options2 cannot be null here, because the identity check already returned.
    if (options1 == null) {
        return options2!!.getInt("android.media.browse.extra.PAGE", -1) == -1
                && options2.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1
    }
    if (options2 == null) {
        return options1.getInt("android.media.browse.extra.PAGE", -1) == -1
                && options1.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1
    }
    return options1.getInt("android.media.browse.extra.PAGE", -1) ==
            options2.getInt("android.media.browse.extra.PAGE", -1)
            && options1.getInt("android.media.browse.extra.PAGE_SIZE", -1) ==
            options2.getInt("android.media.browse.extra.PAGE_SIZE", -1)
}

/**
 * Follows holder.d() through nested holders until one is an af.a_2, then casts that holder to
 * type. type.cast throws ClassCastException on a mismatch. A holder that is neither type throws
 * IllegalStateException.
 */
fun getComponent(type: Class<*>, holder: Any): Any? {
    if (holder is af.a_2) {
        return type.cast(holder)
    }
    if (holder !is af.b_2) {
        throw IllegalStateException(String.format("Given component holder %s does not implement %s or %s", holder.javaClass, af.a_2::class.java, af.b_2::class.java))
    }
    return getComponent(type, holder.d())
}

fun getColumnIndex(cursor: Cursor, name: String): Int {
    val columnIndex = cursor.getColumnIndex(name)
    if (columnIndex >= 0) {
        return columnIndex
    }
    // Retry with the column name quoted
    return cursor.getColumnIndexOrThrow("`$name`")
}

fun getTintColorStateList(array: TypedArray, parser: XmlPullParser, theme: Resources.Theme?): ColorStateList? {
    val hasTint = hasAttribute(parser, "tint")
    var list: ColorStateList? = null
    if (hasTint) {
        val value = TypedValue()
        // Index 1 is read regardless of the attribute name, so the array must list tint at that
        // position.
        array.getValue(1, value)
        val type = value.type
        // Type 2 is an unresolved theme attribute, which cannot become a color here.
        if (type == 2) {
            throw UnsupportedOperationException("Failed to resolve attribute at index 1: $value")
        }
        // Types 28 to 31 are the TypedValue color-int types, so value.data already holds the ARGB
        // color.
        if (type in 28..31) {
            return ColorStateList.valueOf(value.data)
        }
        val resources = array.resources
        val resourceId = array.getResourceId(1, 0)
        // Any failure while loading the color resource is swallowed, and the method returns null.
        try {
            list = r2.c_2.a(resources, resources.getXml(resourceId), theme)
        } catch (e: Exception) {
        }
        return list
    }
    return null
}

fun getNamedComplexColor(array: TypedArray, parser: XmlPullParser, theme: Resources.Theme?, attrName: String, index: Int): h0.b_2 {
    if (hasAttribute(parser, attrName)) {
        val value = TypedValue()
        array.getValue(index, value)
        val type = value.type
        if (type in 28..31) {
            return h0.b_2(null, null, value.data)
        }
        val resources = array.resources
        val resourceId = array.getResourceId(index, 0)
        var color: h0.b_2? = null
        try {
            color = h0.b_2.a(resources, resourceId, theme)
        } catch (e: Exception) {
        }
        if (color != null) {
            return color
        }
    }
    // Never returns null. A missing attribute and a failed load both fall back to an h0.b_2 built
    // from 0.
    return h0.b_2(null, null, 0)
}

fun getNamedString(array: TypedArray, parser: XmlResourceParser, attrName: String, index: Int): String? {
    // Only attributes written in the parsed XML count. A value supplied only by a style still
    // returns null.
    if (!hasAttribute(parser, attrName)) {
        return null
    }
    return array.getString(index)
}

@Throws(IOException::class)
fun getHeaderValue(arrayPool: c9.h_2, stream: InputStream?, parsers: List<*>): Int {
    // A null stream yields -1, the same result as no parser matching.
    if (stream == null) {
        return -1
    }
    var input: InputStream = stream
    // mark and reset are used after this point, so a stream without mark support is wrapped first.
    if (!input.markSupported()) {
        input = w_2(input, arrayPool)
    }
    input.mark(5242880)
    return findHeaderValue(parsers, y_2(input, arrayPool, 5))
}

// Returns the first result other than -1 from the given parsers
@Throws(IOException::class)
fun findHeaderValue(parsers: List<*>, reader: z8.h_2): Int {
    val size = parsers.size
    for (i in 0 until size) {
        val result = reader.g(parsers[i] as z8.e_2)
        if (result != -1) {
            return result
        }
    }
    return -1
}

@Throws(IOException::class)
fun getImageType(arrayPool: c9.h_2, stream: InputStream?, parsers: List<*>): ImageType {
    if (stream == null) {
        return ImageType.UNKNOWN
    }
    var input: InputStream = stream
    if (!input.markSupported()) {
        input = w_2(input, arrayPool)
    }
    // 5242880 is 5 × 1024 × 1024 bytes. If a parser reads past that limit, reset can fail with
    // IOException.
    input.mark(5242880)
    val size = parsers.size
    for (i in 0 until size) {
        val parser = parsers[i] as z8.e_2
        val type: ImageType = try {
            parser.c(input)
        } finally {
            input.reset()
        }
        if (type != ImageType.UNKNOWN) {
            return type
        }
    }
    return ImageType.UNKNOWN
}

// Image request with a random fallback image on error
fun loadImage(context: Context, model: Serializable?): com.bumptech.glide.k_2 {
    // The error request uses an entry of v6.p_2.e chosen anew on each call. random() throws if
    // that is empty.
    return com.bumptech.glide.b_2.b(context).c(context).m(model).f(b9.p_2.a).e()
        .E(com.bumptech.glide.b_2.b(context).c(context).l(v6.p_2.e.random()).e())
}

/**
 * Attributes in any namespace other than android are reported as absent.
 */
fun hasAttribute(parser: XmlPullParser, attrName: String): Boolean {
    return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null
}

fun obtainAttributes(resources: Resources, theme: Resources.Theme?, set: AttributeSet, attrs: IntArray): TypedArray {
    // Without a theme, references to theme attributes are not resolved.
    if (theme == null) {
        return resources.obtainAttributes(set, attrs)
    }
    return theme.obtainStyledAttributes(set, attrs, 0, 0)
}

fun isGreenHue(hue: Int): Boolean {
    // 140 is included and 190 is excluded.
    return hue in 140 until 190
}

// Gray ARGB color with the given L* lightness
fun labToColor(labL: Float): Int {
    // Inputs below 1 clamp to opaque black (-16777216 is 0xFF000000), and inputs above 99 clamp to
    // opaque white (-1 is 0xFFFFFFFF).
    if (labL < 1) {
        return -16777216
    } else if (labL > 99) {
        return -1
    }
    // Worked example for L* = 50: fy = 66/116 ≈ 0.569 and its cube is about 0.1842. That gives Y ≈
    // 18.42 and XYZ ≈ (17.51, 18.42, 20.06).
    val fy = (labL + 16) / 116

    val yr = if (labL > 8) fy * fy * fy else labL / 903.2963f

    val cube = fy * fy * fy
    val aboveEpsilon = cube > 0.008856452f
    // Both branches meet at the same cutoff as yr. L* = 8 gives fy ≈ 0.2069, whose cube is
    // 0.008856, so xr, yr and zr stay equal and the result stays gray.
    val xr = if (aboveEpsilon) cube else ((fy * 116) - 16) / 903.2963f
    val zr = if (aboveEpsilon) cube else ((fy * 116) - 16) / 903.2963f

    return s2.d_2.b(xr * whitePoint[0], yr * whitePoint[1], zr * whitePoint[2])
}

@JvmField
val rgbToLms: Array<FloatArray> = arrayOf(
    floatArrayOf(0.401288f, 0.650173f, -0.051461f),
    floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
    floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
)

/**
 * This is the inverse of rgbToLms: the first row there times the first column here gives 0.7472 +
 * 0.2520 + 0.0008 ≈ 1.000. Change both together.
 */
@JvmField
val lmsToRgb: Array<FloatArray> = arrayOf(
    floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
    floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
    floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
)

/**
 * Reference white in XYZ with Y scaled to 100. Each ratio in labToColor is multiplied by its
 * matching entry.
 */
@JvmField
val whitePoint = floatArrayOf(95.047f, 100.0f, 108.883f)

fun midGrayLuminance(): Float {
    // This is the Y of L* = 50: (66/116)^3 × 100 ≈ 18.42, the same Y that labToColor(50f)
    // produces.
    return ((50.0f + 16.0) / 116.0).pow(3.0).toFloat() * 100.0f
}

/**
 * Takes a channel in 0..255 and returns linear light in 0..100. For example, 128 becomes 0.502,
 * then ((0.502 + 0.055) / 1.055)^2.4 ≈ 0.216, so the result is 21.59. A value of 10 falls in the
 * straight segment and gives about 0.30.
 */
fun toLinearLuminance(value: Int): Float {
    var luminance = value / 255F

    luminance = if ((luminance <= 0.04045f)) {
         luminance / 12.92f
    } else {
         ((luminance + 0.055f) / 1.055f).toDouble().pow(2.4f.toDouble()).toFloat()
    }

    return luminance * 100
}

/**
 * The rows sum to 0.95047, 1.0 and 1.08883, so linear white (1, 1, 1) maps to whitePoint divided
 * by 100. The middle row holds the luminance weights.
 */
@JvmField
val rgbToXyz: Array<FloatArray> = arrayOf(
    floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
    floatArrayOf(0.2126f, 0.7152f, 0.0722f),
    floatArrayOf(0.01932141f, 0.11916382f, 0.95034480f)
)

fun createLiveData(block: rg.e_2): androidx.lifecycle.i_2 {
    val context: CoroutineContext = EmptyCoroutineContext
    val liveData = androidx.lifecycle.i_2()
    // EmptyCoroutineContext holds no elements, so parentJob is always null and h2_2 gets no
    // parent.
    val parentJob = context[o1_2.a] as bh.p1_2?
    val supervisor = h2_2(parentJob)
    val scope = bh.h0_2.a((gh.s_2.a as ch.d_2).e.plus(context).plus(supervisor))
    liveData.m = androidx.lifecycle.d_2(liveData, block, 5000L, scope, u.d_2(liveData, 26))
    return liveData
}

// Loads the items of a randomly chosen entry of the source into the target
suspend fun loadFromRandomItem(source: Section, target: Section) {
    if (!source.isReady()) {
        return
    }
    val items = source.items
    // indices.random() throws NoSuchElementException when items is empty, even though source is
    // ready.
    val item = items[items.indices.random()]
    // Replaces target.items wholesale rather than appending.
    target.items = SectionLoader.loadItems(BaseApplication.mainActivity, item.key)
}

fun HintedTextField(
    value: d0,
    onValueChange: rg.c_2,
    hint: String,
    composer: g0.l_2,
    changed: Int
) {
    val composerImpl = composer as c0_2
    composerImpl.Y(286395221)
    // changed holds three bits per parameter: mask 0xe for value, 0x70 for onValueChange and 0x380
    // for hint. When a parameter's bits are zero it is compared here. It is marked 4, 32 or 256 if
    // it differs, and 2, 16 or 128 if it is equal.
    var dirty = if ((changed and 0xe) == 0) {
        (if (composerImpl.f(value)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composerImpl.h(onValueChange)) 32 else 16)
    }
    val dirtyAll = if ((changed and 0x380) == 0) dirty or (if (composerImpl.f(hint)) 256 else 128) else dirty
    // 146 is 2 + 16 + 128, meaning all three parameters are equal. The body is skipped only in
    // that case, and only when composerImpl.A() is also true.
    if ((dirtyAll and 0x2db) == 146 && composerImpl.A()) {
        composerImpl.S()
    } else {
        composerImpl.X(80725924)
        val callbackChanged = composerImpl.h(onValueChange)
        var cachedCallback = composerImpl.D()
        // The wrapper is rebuilt only when onValueChange changes or nothing is stored yet.
        // Otherwise the text field receives the same instance on every recomposition.
        if (callbackChanged || cachedCallback === g0.k_2.a) {
            cachedCallback = l0_2(6, onValueChange)
            composerImpl.h0(cachedCallback)
        }
        val valueCallback = cachedCallback as rg.c_2
        composerImpl.t(false)
        i0_2.c(
            value, valueCallback,
            androidx.compose.foundation.layout.b_2.g(
                androidx.compose.foundation.a_2.c(
                    androidx.compose.foundation.layout.c_2.d(r0.m_2.c),
                    w0.q_2.b(w0.q_2.c, 0.1f), g0_2.a
                ), 8f
            ), false, false,
            r1.c0_2(i0_2.x(18), null, null, 0L, 0L, 16777213), null, null, false, 0, 0, null, null, null,
            null, com.bumptech.glide.c_2.s(composerImpl, -1351912821, j1_2(4, value, hint)), composerImpl,
            (dirtyAll and 0xe) or 0x30000, 196608, 32728
        )
    }
    val scope = composerImpl.v()
    if (scope != null) {
        // Stores the original changed value, so a rerun receives the same arguments.
        scope.d = a0.g0_2(changed, 5, value, onValueChange, hint)
    }
}

fun TagEditorContent(
    expanded: Boolean,
    activity: TagEditorActivity,
    composer: g0.l_2,
    changed: Int
) {
    val composerImpl = composer as c0_2
    composerImpl.Y(-1110042056)

    composerImpl.X(-492369756)
    var cachedEditMode = composerImpl.D()
    val empty = g0.k_2.a
    val policy = k3_2.a
    if (cachedEditMode === empty) {
        cachedEditMode = i0_2.B(false, policy)
        composerImpl.h0(cachedEditMode)
    }
    composerImpl.t(false)
    val editMode: h3_2 = cachedEditMode as m1_2

    val art = k1_2.E(R.drawable.art2, composerImpl)

    // The art is remembered without a key, so later values of art are ignored.
    composerImpl.X(-492369756)
    var cachedImage = composerImpl.D()
    if (cachedImage === empty) {
        cachedImage = i0_2.B(art, policy)
        composerImpl.h0(cachedImage)
    }
    composerImpl.t(false)
    val imageBitmap: h3_2 = cachedImage as m1_2

    composerImpl.X(-492369756)
    var cachedTitle = composerImpl.D()
    if (cachedTitle === empty) {
        cachedTitle = i0_2.B(d0("", 0L, 6), policy)
        composerImpl.h0(cachedTitle)
    }
    composerImpl.t(false)
    val title = cachedTitle as m1_2

    composerImpl.X(-492369756)
    var cachedAlbum = composerImpl.D()
    if (cachedAlbum === empty) {
        cachedAlbum = i0_2.B(d0("", 0L, 6), policy)
        composerImpl.h0(cachedAlbum)
    }
    composerImpl.t(false)
    val album = cachedAlbum as m1_2

    composerImpl.X(-492369756)
    var cachedGenre = composerImpl.D()
    if (cachedGenre === empty) {
        cachedGenre = i0_2.B(d0("", 0L, 6), policy)
        composerImpl.h0(cachedGenre)
    }
    composerImpl.t(false)
    val genre = cachedGenre as m1_2

    val initialText = TagEditorActivity.editorText
    // Unlike the other fields, the text state is keyed on TagEditorActivity.editorText. When that
    // changes, a fresh state replaces it and any edits held in text are dropped.
    composerImpl.X(1157296644)
    val textChanged = composerImpl.f(initialText)
    var cachedText = composerImpl.D()
    if (textChanged || cachedText === empty) {
        cachedText = i0_2.B(TagEditorActivity.editorText, policy)
        composerImpl.h0(cachedText)
    }
    composerImpl.t(false)
    val text = cachedText as m1_2

    i0_2.a(false, s0_2(15, editMode, activity), composerImpl, 0, 1)
    composerImpl.X(831187072)
    if (editMode.value as Boolean) {
        s2.l_2.b(u7.e_2(activity, 0), u7.e_2(activity, 1), composerImpl, 0)
    }
    composerImpl.t(false)

    val base = r0.m_2.c
    val fillModifier = androidx.compose.foundation.layout.c_2.c()
    val large = 16f
    val paddedModifier = androidx.compose.foundation.layout.b_2.g(fillModifier, large)
    val colors = listOf(
        w0.q_2((t8.o_2.d.value as w0.q_2).a),
        w0.q_2(w0.q_2.b)
    )
    val backgroundModifier = androidx.compose.foundation.a_2.b(paddedModifier, r0_2(v0.c_2.c, colors))

    // Outer box
    composerImpl.X(733328855)
    val boxPolicy = x.p_2.c(r0.a_2.a, false, composerImpl)
    composerImpl.X(-1323940314)
    val boxHash = composerImpl.N
    val boxLocals = composerImpl.o()
    val nodeFactory = l1.l_2.b
    val boxContent = androidx.compose.ui.layout.a_2.j(backgroundModifier)
    val hasApplier = composerImpl.a_5 is g0.e_2
    // hasApplier is read once here and reused for the column and row checks.
    if (!hasApplier) {
        com.bumptech.glide.c_2.E()
        throw NullPointerException()
    }
    composerImpl.Z()
    if (composerImpl.M) {
        composerImpl.n(nodeFactory)
    } else {
        composerImpl.j0()
    }
    val setPolicy = l1.l_2.f
    com.bumptech.glide.d_2.A(composerImpl, boxPolicy, setPolicy)
    val setLocals = l1.l_2.e
    com.bumptech.glide.d_2.A(composerImpl, boxLocals, setLocals)
    val setHash = l1.l_2.i
    // The hash is written only on first insertion or when the stored value differs from boxHash.
    if (composerImpl.M || composerImpl.D() != boxHash) {
        u.p_2.j(boxHash, composerImpl, boxHash, setHash)
    }
    u.p_2.k(0, boxContent, q2_2(composerImpl), composerImpl, 2058660585)
    val boxScope = androidx.compose.foundation.layout.a_2.a

    // Column with the tag fields
    val small = 8f
    val columnModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.c_2.c(), small)
    val horizontal = r0.a_2.h
    composerImpl.X(-483455358)
    val columnPolicy = s_2.a(horizontal, composerImpl)
    composerImpl.X(-1323940314)
    val columnHash = composerImpl.N
    val columnLocals = composerImpl.o()
    val columnContent = androidx.compose.ui.layout.a_2.j(columnModifier)
    if (!hasApplier) {
        com.bumptech.glide.c_2.E()
        throw NullPointerException()
    }
    composerImpl.Z()
    if (composerImpl.M) {
        composerImpl.n(nodeFactory)
    } else {
        composerImpl.j0()
    }
    com.bumptech.glide.d_2.A(composerImpl, columnPolicy, setPolicy)
    com.bumptech.glide.d_2.A(composerImpl, columnLocals, setLocals)
    if (composerImpl.M || composerImpl.D() != columnHash) {
        u.p_2.j(columnHash, composerImpl, columnHash, setHash)
    }
    u.p_2.k(0, columnContent, q2_2(composerImpl), composerImpl, 2058660585)
    composerImpl.X(341494307)
    // When collapsed, this shows the artwork, title, extra edit field, album and genre. When
    // expanded, only the main text remains.
    if (!expanded) {
        androidx.compose.foundation.a_2.a(
            imageBitmap.value as z0.b_2, null,
            androidx.compose.ui.draw.a_2.b(
                androidx.compose.foundation.layout.c_2.g(150f),
                (composerImpl.l(h0_2.a) as androidx.compose.material3.g0_2).c
            ), null, j1.g_2.a, 0.0f, null, composerImpl, 24632, 104
        )
        androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(large), composerImpl, 6)

        val titleValue = title.value as d0
        composerImpl.X(80720475)
        val titleStateChanged = composerImpl.f(title)
        var cachedTitleCallback = composerImpl.D()
        if (titleStateChanged || cachedTitleCallback === empty) {
            cachedTitleCallback = p1_2(title, 4)
            composerImpl.h0(cachedTitleCallback)
        }
        val onTitleChange = cachedTitleCallback as rg.c_2
        composerImpl.t(false)
        HintedTextField(titleValue, onTitleChange, com.bumptech.glide.c_2.Q(R.string.title, composerImpl), composerImpl, 0)
        androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(small), composerImpl, 6)

        composerImpl.X(-492369756)
        var cachedEdit = composerImpl.D()
        if (cachedEdit === empty) {
            cachedEdit = i0_2.B("", policy)
            composerImpl.h0(cachedEdit)
        }
        composerImpl.t(false)
        val edit = cachedEdit as m1_2

        composerImpl.X(-492369756)
        var cachedFocused = composerImpl.D()
        if (cachedFocused === empty) {
            cachedFocused = i0_2.B(false, policy)
            composerImpl.h0(cachedFocused)
        }
        composerImpl.t(false)
        val focused = cachedFocused as m1_2

        androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(small), composerImpl, 6)
        val editModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.c_2.d(base), small)
        val editValue = edit.value as String
        val isFocused = focused.value as Boolean

        composerImpl.X(80722276)
        // The action is rebuilt when edit or focused changes, and 5 is also part of that check.
        val actionChanged = composerImpl.f(focused) or composerImpl.f(edit) or composerImpl.d(5)
        var cachedAction = composerImpl.D()
        if (actionChanged || cachedAction === empty) {
            cachedAction = u7.h_2(5, edit, focused, 0)
            composerImpl.h0(cachedAction)
        }
        val onAction = cachedAction as rg.c_2
        composerImpl.t(false)
        val keyboardActions = a1_2(onAction, onAction, onAction, onAction, onAction, onAction)

        composerImpl.X(80721168)
        val editChanged = composerImpl.f(edit) or composerImpl.f(focused) or composerImpl.d(5)
        var cachedEditCallback = composerImpl.D()
        if (editChanged || cachedEditCallback === empty) {
            cachedEditCallback = u7.h_2(5, edit, focused, 1)
            composerImpl.h0(cachedEditCallback)
        }
        val onEditChange = cachedEditCallback as rg.c_2
        composerImpl.t(false)
        androidx.compose.material3.j1_2.a(
            editValue, onEditChange, editModifier, false, false, null, u7.c_2.a, null, null,
            com.bumptech.glide.c_2.s(composerImpl, 1268317800, u7.f_2(focused, 1)), null, null,
            com.bumptech.glide.c_2.s(composerImpl, 1473941176, u7.g_2(5, focused, edit, 1)), isFocused, null, null,
            keyboardActions, true, 0, 0, null, null, null, composerImpl, 806879616, 12583296, 0, 8179128
        )
        androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(small), composerImpl, 6)

        val albumValue = album.value as d0
        composerImpl.X(80722555)
        val albumStateChanged = composerImpl.f(album)
        var cachedAlbumCallback = composerImpl.D()
        if (albumStateChanged || cachedAlbumCallback === empty) {
            cachedAlbumCallback = p1_2(album, 5)
            composerImpl.h0(cachedAlbumCallback)
        }
        val onAlbumChange = cachedAlbumCallback as rg.c_2
        composerImpl.t(false)
        HintedTextField(albumValue, onAlbumChange, com.bumptech.glide.c_2.Q(R.string.album_c_music, composerImpl), composerImpl, 0)
        androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(small), composerImpl, 6)

        val genreValue = genre.value as d0
        composerImpl.X(80722816)
        val genreStateChanged = composerImpl.f(genre)
        var cachedGenreCallback = composerImpl.D()
        if (genreStateChanged || cachedGenreCallback === empty) {
            cachedGenreCallback = p1_2(genre, 6)
            composerImpl.h0(cachedGenreCallback)
        }
        val onGenreChange = cachedGenreCallback as rg.c_2
        composerImpl.t(false)
        HintedTextField(genreValue, onGenreChange, com.bumptech.glide.c_2.Q(R.string.genre, composerImpl), composerImpl, 0)
    }
    composerImpl.t(false)

    composerImpl.X(-492369756)
    var cachedTextFocused = composerImpl.D()
    if (cachedTextFocused === empty) {
        cachedTextFocused = i0_2.B(false, policy)
        composerImpl.h0(cachedTextFocused)
    }
    composerImpl.t(false)
    val textFocused = cachedTextFocused as m1_2

    androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(small), composerImpl, 6)
    val textModifier = androidx.compose.foundation.layout.c_2.d(
        androidx.compose.foundation.layout.b_2.k(base, 0.0f, 0.0f, 0.0f, 64f, 7)
    )
    val value = text.value as String
    // Expanded removes the line cap; collapsed shows at most 3 lines.
    val maxLines = if (expanded) Int.MAX_VALUE else 3
    val isTextFocused = textFocused.value as Boolean

    composerImpl.X(80724942)
    val textActionChanged = composerImpl.f(textFocused) or composerImpl.f(text) or composerImpl.d(10000)
    var cachedTextAction = composerImpl.D()
    if (textActionChanged || cachedTextAction === empty) {
        cachedTextAction = u7.h_2(10000, text, textFocused, 2)
        composerImpl.h0(cachedTextAction)
    }
    val onTextAction = cachedTextAction as rg.c_2
    composerImpl.t(false)
    val textKeyboardActions = a1_2(onTextAction, onTextAction, onTextAction, onTextAction, onTextAction, onTextAction)
    androidx.compose.material3.j1_2.a(
        value, a0.r0_2(activity, text, textFocused), textModifier, false, false, null, u7.c_2.b,
        null, null, com.bumptech.glide.c_2.s(composerImpl, -396745437, u7.f_2(textFocused, 0)), null, null,
        com.bumptech.glide.c_2.s(composerImpl, -671819405, u7.g_2(10000, textFocused, text, 0)), isTextFocused, null, null,
        textKeyboardActions, false, maxLines, 0, null, null, null, composerImpl, 806879616, 384, 0, 8048056
    )
    u.p_2.n(composerImpl, false, true, false, false)

    // Row of action buttons
    val rowModifier = boxScope.a(r0.a_2.d)
    val spacing = x.e_2(small)
    composerImpl.X(693286680)
    val rowPolicy = j0_2.a(spacing, r0.a_2.e, composerImpl)
    composerImpl.X(-1323940314)
    val rowHash = composerImpl.N
    val rowLocals = composerImpl.o()
    val rowContent = androidx.compose.ui.layout.a_2.j(rowModifier)
    if (!hasApplier) {
        com.bumptech.glide.c_2.E()
        throw NullPointerException()
    }
    composerImpl.Z()
    if (composerImpl.M) {
        composerImpl.n(nodeFactory)
    } else {
        composerImpl.j0()
    }
    com.bumptech.glide.d_2.A(composerImpl, rowPolicy, setPolicy)
    com.bumptech.glide.d_2.A(composerImpl, rowLocals, setLocals)
    if (composerImpl.M || composerImpl.D() != rowHash) {
        u.p_2.j(rowHash, composerImpl, rowHash, setHash)
    }
    rowContent.invoke(q2_2(composerImpl), composerImpl, 0)
    composerImpl.X(2058660585)
    kotlin.jvm.internal.k_2.c(
        u7.e_2(activity, 2), null, false, null, null, null, null, null, null, u7.c_2.c,
        composerImpl, 805306368, 510
    )
    kotlin.jvm.internal.k_2.a(
        u7.e_2(activity, 3), null, false, null, null, null, null, null, null, u7.c_2.d,
        composerImpl, 805306368, 510
    )
    kotlin.jvm.internal.k_2.a(
        u7.e_2(activity, 4), null, false, null, null, null, null, null, null, u7.c_2.e,
        composerImpl, 805306368, 510
    )
    u.p_2.n(composerImpl, false, true, false, false)
    composerImpl.t(false)
    composerImpl.t(true)
    composerImpl.t(false)
    composerImpl.t(false)
    val scope = composerImpl.v()
    if (scope != null) {
        scope.d = a0.h0_2(expanded, activity, changed)
    }
}
