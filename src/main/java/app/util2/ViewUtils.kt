/*
 * Collects helpers for Android views, handlers, resource attributes, Glide image headers, color
 * math, LiveData, playlists and a Compose tag editor. Most helpers are independent and keep no
 * state of their own. The exceptions are getButtonDrawable, which caches one reflected Field in
 * two shared vars, and the color readers, which first ask hasAttribute whether the raw XML names
 * the attribute. getOrientation and getImageType mark a stream once and rewind it after each
 * parser, so every parser reads from the start. TagEditorContent builds its screen from
 * HintedTextField and LimitedTextField, and every way out of the screen goes through closeEditor.
 */
package app.util2

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.media.browse.MediaBrowser
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.ComplexColorCompat
import androidx.core.content.res.TypedArrayUtils
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import app.download.AppColors
import app.fetch.Playlist
import app.fetch.fetchList
import app.playback.tasks.PermissionFlags
import atradio.app.R
import com.at.BaseApplication
import com.at.tags.TagEditorActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.Field
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.pow
import org.xmlpull.v1.XmlPullParser

/**
 * Its only var fields are buttonDrawableFieldChecked and buttonDrawableField, which are shared by
 * every caller of getButtonDrawable in the process.
 */
object ViewUtils {
    fun setGone(view: View) = with(view) {
        visibility = View.GONE
    }

    // setVisible(view) shows the view; setVisible and setShown with a flag are setVisibleOrGone.
    fun setVisible(view: View, visible: Boolean = true) = setVisibleOrGone(view, visible)

    fun setShown(view: View, visible: Boolean) = setVisibleOrGone(view, visible)

    /**
     * A false flag gives GONE, which gives up the view's layout space, while setVisibleOrInvisible
     * below keeps that space with INVISIBLE.
     */
    fun setVisibleOrGone(view: View, visible: Boolean) = with(view) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setVisibleOrInvisible(view: View, visible: Boolean) = with(view) {
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The same factor goes to both axes, so 1f is the normal size and 0.5f halves width and height
     * around the view's pivot.
     */
    fun setScale(view: ImageView, x: Float) = with(view) {
        scaleX = x
        scaleY = x
    }

    /**
     * A null token makes removeCallbacksAndMessages drop every pending Runnable and Message on
     * this handler, not just those posted with one token.
     */
    fun removeAllCallbacks(handler: Handler) = with(handler) {
        removeCallbacksAndMessages(null)
    }

    /**
     * This and the next four functions are other names for removeAllCallbacks and behave the same.
     */
    fun removeCallbacks(handler: Handler) = removeAllCallbacks(handler)

    fun clearHandler(handler: Handler) = removeAllCallbacks(handler)

    fun cancelCallbacks(handler: Handler) = removeAllCallbacks(handler)

    fun cancelAll(handler: Handler) = removeAllCallbacks(handler)

    fun clear(handler: Handler) = removeAllCallbacks(handler)

    /**
     * A TextView's marquee only scrolls while the view is selected, and only if its ellipsize is
     * marquee, which this does not set.
     */
    fun TextView.startMarquee() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        isSelected = true
    }

    /**
     * Becomes true after the first reflective lookup, whether it worked or not, so
     * getDeclaredField runs at most once per process.
     */
    @JvmField
    var buttonDrawableFieldChecked = false

    /**
     * The cached private field, or null when the lookup found nothing or a later read was refused.
     */
    @JvmField
    var buttonDrawableField: Field? = null

    fun CompoundButton.getButtonDrawable(): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonDrawable
        } else {
            // Older platforms only expose the drawable through the private field
            if (!buttonDrawableFieldChecked) {
                try {
                    buttonDrawableField = CompoundButton::class.java.getDeclaredField("mButtonDrawable")
                    buttonDrawableField!!.isAccessible = true
                } catch (e: NoSuchFieldException) {
                }
                // Set even when the field was not found, so later calls go straight to the null
                // check instead of retrying the lookup.
                buttonDrawableFieldChecked = true
            }
            if (buttonDrawableField != null) try {
                buttonDrawableField!![this] as Drawable?
            } catch (e: IllegalAccessException) {
                // Clearing the cache after a refused read means every later call returns null
                // without touching reflection again, because the checked flag stays true.
                buttonDrawableField = null
                null
            } else null
        }
    }

    /**
     * A missing page or page size reads as -1, so a null Bundle matches any Bundle that sets
     * neither key. For example, null and an empty Bundle match, but null and a Bundle with
     * EXTRA_PAGE 0 do not.
     */
    fun areSamePageOptions(options1: Bundle?, options2: Bundle?): Boolean {
        // The identity test also covers both being null, which is what makes the !! on the next
        // branch hold.
        if (options1 === options2) {
            return true
        }
        if (options1 == null) {
            return options2!!.getInt(MediaBrowser.EXTRA_PAGE, -1) == -1
                    && options2.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1) == -1
        }
        if (options2 == null) {
            return options1.getInt(MediaBrowser.EXTRA_PAGE, -1) == -1
                    && options1.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1) == -1
        }
        // Both keys must agree, so page 2 with size 10 and page 2 with size 20 are different
        // options.
        return options1.getInt(MediaBrowser.EXTRA_PAGE, -1) ==
                options2.getInt(MediaBrowser.EXTRA_PAGE, -1)
                && options1.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1) ==
                options2.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1)
    }

    /**
     * Follows holder.generatedComponent() through nested holders until one is a GeneratedComponent,
     * then casts that holder to type. type.cast throws ClassCastException on a mismatch. A holder
     * that is neither type throws IllegalStateException.
     */
    fun getComponent(type: Class<*>, holder: Any): Any? {
        if (holder is GeneratedComponent) {
            return type.cast(holder)
        }
        if (holder !is GeneratedComponentManager) {
            throw IllegalStateException(String.format("Given component holder %s does not implement %s or %s", holder.javaClass, GeneratedComponent::class.java, GeneratedComponentManager::class.java))
        }
        // Each step unwraps one level of holder, so the recursion is as deep as the holders are
        // nested.
        return getComponent(type, holder.generatedComponent())
    }

    fun getColumnIndex(cursor: Cursor, name: String): Int {
        val columnIndex = cursor.getColumnIndex(name)
        // getColumnIndex gives -1 for a missing name. For a name such as title, the fallback then
        // looks up `title`, and getColumnIndexOrThrow throws IllegalArgumentException if that is
        // missing as well.
        if (columnIndex >= 0) {
            return columnIndex
        }
        // Retry with the column name quoted
        return cursor.getColumnIndexOrThrow("`$name`")
    }

    /**
     * Reads index 1 of array whatever the attribute name, so the caller's attrs must put tint in
     * that slot. It returns null when the XML has no tint.
     */
    fun getTintColorStateList(array: TypedArray, parser: XmlPullParser, theme: Resources.Theme?): ColorStateList? {
        // Checks the raw XML for android:tint, so a tint that only comes from a style or theme is
        // ignored.
        val hasTint = hasAttribute(parser, "tint")
        var list: ColorStateList? = null
        if (hasTint) {
            val value = TypedValue()
            array.getValue(1, value)
            val type = value.type
            // An unresolved theme attribute cannot become a color here.
            if (type == TypedValue.TYPE_ATTRIBUTE) {
                throw UnsupportedOperationException("Failed to resolve attribute at index 1: $value")
            }
            // For the color-int types value.data already holds the ARGB color.
            if (type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                return ColorStateList.valueOf(value.data)
            }
            // Any other value is treated as a reference to a color state list XML file.
            val resources = array.resources
            // A missing resource id gives 0. getXml(0) then throws inside the try, and the
            // swallowed error leaves the result null.
            val resourceId = array.getResourceId(1, 0)
            try {
                list = ColorStateListInflaterCompat.createFromXml(resources, resources.getXml(resourceId), theme)
            } catch (e: Exception) {
            }
            return list
        }
        return null
    }

    /**
     * Follows the same steps as getTintColorStateList, but reads the slot given by index and
     * returns a ComplexColorCompat.
     */
    fun getNamedComplexColor(array: TypedArray, parser: XmlPullParser, theme: Resources.Theme?, attrName: String, index: Int): ComplexColorCompat {
        if (hasAttribute(parser, attrName)) {
            val value = TypedValue()
            array.getValue(index, value)
            val type = value.type
            if (type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                // The resolved color int is passed on as the default color.
                return TypedArrayUtils.getNamedComplexColor(array, parser, theme, attrName, index, value.data)
            }
            val resources = array.resources
            val resourceId = array.getResourceId(index, 0)
            var color: ComplexColorCompat? = null
            try {
                // Inflation failures, including a zero resource id, are swallowed so that the
                // fallback below is used.
                color = ComplexColorCompat.inflate(resources, resourceId, theme)
            } catch (e: Exception) {
            }
            if (color != null) {
                return color
            }
        }
        // Never returns null. A missing attribute and a failed load both fall back to a
        // ComplexColorCompat built from 0.
        return TypedArrayUtils.getNamedComplexColor(array, parser, theme, attrName, index, 0)
    }

    /**
     * An attribute missing from the XML gives null even if the TypedArray holds a value from a
     * style.
     */
    fun getStringAttribute(array: TypedArray, parser: XmlResourceParser, attrName: String, index: Int): String? {
        if (!hasAttribute(parser, attrName)) {
            return null
        }
        return array.getString(index)
    }

    @Throws(IOException::class)
    fun getOrientation(arrayPool: ArrayPool, stream: InputStream?, parsers: List<*>): Int {
        // A -1 result means the orientation is unknown. findHeaderValue uses the same value for
        // "no answer".
        if (stream == null) {
            return -1
        }
        var input: InputStream = stream
        // Wrapping the stream gives mark and reset support, which the rewinding after each parser
        // needs.
        if (!input.markSupported()) {
            input = RecyclableBufferedInputStream(input, arrayPool)
        }
        // reset can return to this point only while no more than 5242880 bytes (5 MiB) have been
        // read since the mark.
        input.mark(5242880)
        return findHeaderValue(parsers) { parser ->
            try {
                parser.getOrientation(input, arrayPool)
            } finally {
                // Rewinding in finally puts the stream back at the start for the next parser, even
                // when a parser throws. The exception still propagates.
                input.reset()
            }
        }
    }

    // Returns the first result other than -1 from the given parsers
    @Throws(IOException::class)
    fun findHeaderValue(parsers: List<*>, reader: (ImageHeaderParser) -> Int): Int {
        val size = parsers.size
        for (i in 0 until size) {
            val result = reader(parsers[i] as ImageHeaderParser)
            if (result != -1) {
                return result
            }
        }
        return -1
    }

    @Throws(IOException::class)
    fun getImageType(arrayPool: ArrayPool, stream: InputStream?, parsers: List<*>): ImageType {
        if (stream == null) {
            return ImageType.UNKNOWN
        }
        var input: InputStream = stream
        if (!input.markSupported()) {
            input = RecyclableBufferedInputStream(input, arrayPool)
        }
        input.mark(5242880)
        val size = parsers.size
        for (i in 0 until size) {
            val parser = parsers[i] as ImageHeaderParser
            val type: ImageType = try {
                parser.getType(input)
            } finally {
                input.reset()
            }
            // The first parser that recognizes the header wins, and later parsers are not asked.
            if (type != ImageType.UNKNOWN) {
                return type
            }
        }
        return ImageType.UNKNOWN
    }

    // Image request with a random fallback image on error
    fun loadImage(context: Context, model: Serializable?): RequestBuilder<Drawable> {
        // The error request uses an entry of PermissionFlags.placeholders chosen anew on each call.
        // random() throws if that is empty.
        return Glide.with(context).load(model).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
            .error(Glide.with(context).load(PermissionFlags.placeholders.random()).centerCrop())
    }

    /**
     * Only looks for android:-prefixed attributes, so an app-namespace attribute of the same name
     * gives false.
     */
    fun hasAttribute(parser: XmlPullParser, attrName: String): Boolean {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null
    }

    /**
     * Without a theme, theme attributes and styles are not applied. With one, a default style
     * attribute and resource of 0 mean only the set and the theme supply values.
     */
    fun obtainAttributes(resources: Resources, theme: Resources.Theme?, set: AttributeSet, attrs: IntArray): TypedArray {
        if (theme == null) {
            return resources.obtainAttributes(set, attrs)
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0)
    }

    /**
     * Covers hues 140 through 189. For example, 189 is green but 190 is not.
     */
    fun isGreenHue(hue: Int): Boolean {
        return hue in 140 until 190
    }

    // Gray ARGB color with the given L* lightness
    fun labToColor(labL: Float): Int {
        // Inputs below 1 clamp to opaque black, and inputs above 99 clamp to opaque white.
        if (labL < 1) {
            return android.graphics.Color.BLACK
        } else if (labL > 99) {
            return android.graphics.Color.WHITE
        }
        // Worked example for labL 50: fy = 66 / 116 = 0.5690, and its cube is 0.1842.
        val fy = (labL + 16) / 116

        // For labL 50 the cube branch is taken, so yr = 0.1842.
        val yr = if (labL > 8) fy * fy * fy else labL / 903.2963f

        val cube = fy * fy * fy
        val aboveEpsilon = cube > 0.008856452f
        // A gray has no a or b part, so x and z use the same value as y. At labL 50, xr = zr =
        // 0.1842.
        val xr = if (aboveEpsilon) cube else ((fy * 116) - 16) / 903.2963f
        val zr = if (aboveEpsilon) cube else ((fy * 116) - 16) / 903.2963f

        // For labL 50 this passes XYZ values of about 17.51, 18.42 and 20.06, which gives a mid
        // gray.
        return ColorUtils.XYZToColor((xr * whitePoint[0]).toDouble(), (yr * whitePoint[1]).toDouble(), (zr * whitePoint[2]).toDouble())
    }

    @JvmField
    val rgbToLms: Array<FloatArray> = arrayOf(
        floatArrayOf(0.401288f, 0.650173f, -0.051461f),
        floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
        floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
    )

    @JvmField
    val lmsToRgb: Array<FloatArray> = arrayOf(
        floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
        floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
        floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
    )

    /**
     * labToColor multiplies its xr, yr and zr by these, and Y is 100, so a yr of 1 gives full
     * luminance.
     */
    @JvmField
    val whitePoint = floatArrayOf(95.047f, 100.0f, 108.883f)

    /**
     * Gives the Y of L* 50 on a 0 to 100 scale: (66 / 116)^3 × 100 = 18.42, the same Y that
     * labToColor uses for 50.
     */
    fun midGrayLuminance(): Float {
        return ((50.0f + 16.0) / 116.0).pow(3.0).toFloat() * 100.0f
    }

    /**
     * Turns an 8-bit channel into linear light scaled to 0 to 100. Examples: 0 gives 0, 10 gives
     * about 0.30 on the linear branch, 128 gives about 21.6, and 255 gives 100. Inputs outside 0
     * to 255 are not clamped.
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

    @JvmField
    val rgbToXyz: Array<FloatArray> = arrayOf(
        floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
        floatArrayOf(0.2126f, 0.7152f, 0.0722f),
        floatArrayOf(0.01932141f, 0.11916382f, 0.95034480f)
    )

    /**
     * The block starts when the first observer becomes active. After the block completes, a new
     * observer does not start it again. Only a cancellation from the timeout leads to a restart on
     * the next observer.
     */
    fun <T> createLiveData(block: suspend LiveDataScope<T>.() -> Unit): LiveData<T> {
        val context: CoroutineContext = EmptyCoroutineContext
        // The block runs on the main thread under a supervisor job with no parent, and is cancelled
        // 5000 ms after the last observer leaves.
        return liveData(context, 5000L, block)
    }

    // Loads the items of a randomly chosen entry of the source into the target
    suspend fun loadFromRandomItem(source: Playlist, target: Playlist) {
        // An unloaded source returns at once and leaves target.items unchanged.
        if (!source.isLoaded()) {
            return
        }
        val items = source.items
        // A loaded playlist is never empty, so indices.random() always has an index to pick.
        val item = items[items.indices.random()]
        // With no main activity, the function returns before assigning, so target keeps its old
        // items.
        target.items = fetchList(BaseApplication.mainActivity ?: return, item.key())
    }

    @Composable
    fun HintedTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, hint: String) {
        // The text and the hint both use 18sp, so the hint sits where the typed text will start.
        BasicTextField(
            value, onValueChange,
            Modifier.fillMaxWidth().background(Color.DarkGray.copy(alpha = 0.1f), RectangleShape).padding(8.dp),
            textStyle = TextStyle(fontSize = 18.sp),
            decorationBox = { innerTextField ->
                Box {
                    // The hint shows while the field is empty.
                    if (value.text.isEmpty()) Text(hint, color = Color.Gray, fontSize = 18.sp)
                    // Drawn after the hint in the same Box, so the field and its cursor are
                    // layered over the hint at the top-left.
                    innerTextField()
                }
            },
        )
    }

    /**
     * A field that takes at most limit characters: past it the field is marked in error, with a
     * warning icon, until an edit or a keyboard action brings it back within the limit. The count
     * of characters shows below it.
     */
    @Composable
    fun LimitedTextField(
        state: MutableState<String>, error: MutableState<Boolean>, limit: Int, label: Int,
        modifier: Modifier, maxLines: Int, onValueChange: (String) -> Unit = {},
    ) {
        // Reads the current state when it runs, not at composition time. With limit 5, "19999"
        // clears the error and "199999" sets it.
        val validate = { error.value = state.value.length > limit }
        // The state is updated before the callback and validate run, so both see the new text.
        // Text past the limit is kept, not cut off.
        TextField(
            state.value, { state.value = it; onValueChange(it); validate() }, modifier,
            label = { Text(stringResource(label)) },
            trailingIcon = { if (error.value) Icon(Icons.Filled.Warning, null, tint = MaterialTheme.colorScheme.error) },
            supportingText = { Text("${state.value.length}/$limit", Modifier.fillMaxWidth(), textAlign = TextAlign.End) },
            isError = error.value,
            keyboardActions = KeyboardActions { validate() },
            singleLine = maxLines == 1,
            maxLines = maxLines,
        )
    }

    /**
     * Saving happens before finish, so the tags are written before the activity closes.
     */
    fun closeEditor(activity: TagEditorActivity, save: Boolean) {
        if (save) activity.saveTagsIfChanged()
        activity.finish()
    }

    @Composable
    fun TagEditorContent(expanded: Boolean, activity: TagEditorActivity) {
        val askSave = remember { mutableStateOf(false) }
        // Loaded on every composition, but the remember below keeps only the bitmap from the first
        // one.
        val art = ImageBitmap.imageResource(R.drawable.art2)
        val imageBitmap = remember { mutableStateOf(art) }
        // remember keeps these values across recompositions, but not across the activity being
        // recreated.
        val title = remember { mutableStateOf(TextFieldValue("")) }
        val album = remember { mutableStateOf(TextFieldValue("")) }
        val genre = remember { mutableStateOf(TextFieldValue("")) }
        val initialText = TagEditorActivity.pendingTagsText
        // Unlike the other fields, the text state is keyed on TagEditorActivity.pendingTagsText. When
        // that changes, a fresh state replaces it and any edits held in text are dropped.
        val text = remember(initialText) { mutableStateOf(initialText) }

        // Back closes the editor, asking first whether to save when the text was edited.
        BackHandler {
            // Compares the activity's current tags with the text this composition started from.
            // The onValueChange of the tags field keeps activity.tagsText up to date.
            if (activity.tagsText != initialText) askSave.value = true else closeEditor(activity, false)
        }
        if (askSave.value) {
            // The first argument is the dismiss action, so tapping outside the dialog closes the
            // editor without saving, the same as Discard.
            AlertDialog(
                { closeEditor(activity, false) },
                { TextButton({ closeEditor(activity, true) }) { Text(stringResource(R.string.save)) } },
                dismissButton = { TextButton({ closeEditor(activity, false) }) { Text(stringResource(R.string.tag_editor_discard)) } },
                text = { Text(stringResource(R.string.tag_editor_save_changes)) },
            )
        }

        // Spacing in dp: large separates the art from the fields, and small separates the fields
        // from each other.
        val large = 16f
        val small = 8f
        val colors = listOf(AppColors.buttonBackground.value, Color.White)
        // Outer box
        Box(Modifier.fillMaxSize().padding(large.dp).background(Brush.sweepGradient(colors))) {
            // Column with the tag fields
            Column(Modifier.fillMaxSize().padding(small.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // In expanded mode only the tags field is shown.
                if (!expanded) {
                    Image(
                        imageBitmap.value, null, Modifier.size(150.dp).clip(MaterialTheme.shapes.medium),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.height(large.dp))
                    HintedTextField(title.value, { title.value = it }, stringResource(R.string.title))
                    Spacer(Modifier.height(small.dp))
                    // Because these remembers are inside the branch, expanding the editor drops
                    // the year and its error, and the field starts empty again when it comes back.
                    val edit = remember { mutableStateOf("") }
                    val editError = remember { mutableStateOf(false) }
                    Spacer(Modifier.height(small.dp))
                    // The year field allows up to 5 characters on a single line.
                    LimitedTextField(edit, editError, 5, R.string.tag_editor_year, Modifier.fillMaxWidth().padding(small.dp), 1)
                    Spacer(Modifier.height(small.dp))
                    HintedTextField(album.value, { album.value = it }, stringResource(R.string.album_c_music))
                    Spacer(Modifier.height(small.dp))
                    HintedTextField(genre.value, { genre.value = it }, stringResource(R.string.genre))
                }
                val textError = remember { mutableStateOf(false) }
                Spacer(Modifier.height(small.dp))
                // The tags field grows without a line limit when expanded and shows up to 3 lines
                // otherwise.
                val maxLines = if (expanded) Int.MAX_VALUE else 3
                // Each edit is copied into activity.tagsText, which the back handler compares and
                // which closeEditor saves.
                LimitedTextField(text, textError, 10000, R.string.tag_editor_tags, Modifier.padding(bottom = 64.dp).fillMaxWidth(), maxLines) {
                    activity.tagsText = it
                }
            }
            // Row of action buttons
            Row(
                Modifier.align(Alignment.BottomCenter), Arrangement.spacedBy(small.dp), Alignment.CenterVertically,
            ) {
                Button({ closeEditor(activity, true) }) { Text(stringResource(R.string.save)) }
                // Clear empties the tags and then saves, so saveTagsIfChanged runs with an empty
                // string.
                OutlinedButton({
                    activity.tagsText = ""
                    closeEditor(activity, true)
                }) { Text(stringResource(R.string.tag_editor_clear)) }
                // Cancel discards edits without the save prompt, unlike the back gesture.
                OutlinedButton({ closeEditor(activity, false) }) { Text(stringResource(R.string.cancel)) }
            }
        }
    }
}

/** A component made by Hilt's code generation (Hilt's GeneratedComponent; Hilt is not in this build). */
interface GeneratedComponent

/** Holds a generated component, as Hilt's GeneratedComponentManager. */
interface GeneratedComponentManager {
    /**
     * getComponent calls this again on each result until it gets a GeneratedComponent.
     */
    fun generatedComponent(): Any
}
