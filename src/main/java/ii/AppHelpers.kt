/*
 * Gathers app-wide helpers: a Compose lyrics panel, an inflater that builds Animator trees from
 * XML, and small utilities for bookmarking, prompts, auth queries, edge effects, files and a
 * shared cache. LyricsPanel owns a ScrollState and hands it to ScrollableLyrics, and moves it
 * whenever the highlighted position changes. parseAnimatorSet walks the XML, calls itself for
 * nested sets and calls parseAnimator for each animator element. parseAnimator and the holder code
 * both go through createPropertyValuesHolder and isColorType to settle an undecided value type.
 * getCache builds the shared cacheManager on first use and hands the same instance back
 * afterwards.
 */
package ii

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.PathMeasure
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Vibrator
import android.os.VibratorManager
import android.util.AttributeSet
import android.util.TypedValue
import android.util.Xml
import android.view.InflateException
import android.view.animation.AnimationUtils
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import atradio.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.at.BaseApplication
import com.at.components.options.Options
import androidx.core.widget.EdgeEffectCompat
import netcache.CacheDirProvider
import j7.BookmarkAddedEvent
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.Analytics
import app.compat.CompatDelegate
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import app.util2.ViewUtils
import androidx.core.graphics.PathParser
import s6.BottomSheetUtils
import t4.PathDataEvaluator
import app.download.ApiUrls
import app.download.AppColors
import app.lyrics.DeferredInit
import com.dropbox.core.IncludeGrantedScopes
import com.dropbox.core.TokenAccessType
import u4.AnimatorResources
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import app.playback.tasks.PermissionFlags
import app.playback.tasks.bookmarkCurrentTrack
import app.playback.tasks.PlaybackController
import android.os.VibrationEffect
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import app.ui.listeners.ToastUtils
import app.playlist.ui.BackgroundPromptDialog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Locale

@Volatile
@JvmField
var cacheManager: CompatDelegate? = null

@JvmField
var initialized: Boolean = false

/**
 * Draws text in a column whose top and bottom edges fade out, and crossfades to new text when it
 * changes. The caller owns the ScrollState, so a parent can move the text in code, as LyricsPanel
 * does.
 */
@Composable
fun ScrollableLyrics(
    text: String,
    scroll: ScrollState,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    userScrollEnabled: Boolean = true,
) {
    // Fallback order is the color argument, then style.color, then LocalContentColor. With
    // Color.Unspecified passed and a style with no color set, the text takes the ambient content
    // color.
    val textColor = color.takeOrElse { style.color.takeOrElse { LocalContentColor.current } }
    // Measured heights of the outer box and the text, kept across recreation through
    // rememberSaveable and rewritten on every layout pass.
    val viewportHeight = rememberSaveable { mutableStateOf(0) }
    val contentHeight = rememberSaveable { mutableStateOf(0) }
    Box(modifier = modifier.onGloballyPositioned { viewportHeight.value = it.size.height }) {
        // An alpha just under 1 makes graphicsLayer render into an offscreen layer, so the DstIn
        // gradient below masks only this column's pixels and not whatever is drawn behind it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(alpha = 0.99f)
                .drawWithContent {
                    // The content must be drawn before the rect: DstIn keeps the drawn pixels
                    // scaled by the gradient's alpha, so the transparent ends hide the edges and
                    // the middle keeps textColor's alpha.
                    drawContent()
                    // fade the lyrics out towards the top and bottom edges
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(Color.Transparent, textColor, textColor, Color.Transparent)
                        ),
                        blendMode = BlendMode.DstIn,
                    )
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // During a change the outgoing and incoming Text both use the caller's ScrollState,
            // and each reports its height into contentHeight.
            AnimatedContent(
                targetState = text,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "",
            ) { lyricsText ->
                Text(
                    text = lyricsText,
                    modifier = Modifier
                        .verticalScroll(scroll, enabled = userScrollEnabled)
                        .onGloballyPositioned { contentHeight.value = it.size.height },
                    color = textColor,
                    style = style,
                )
            }
        }
    }
}

/**
 * Shows the lyrics in white with a column of pill buttons at the top end: an auto-scroll toggle,
 * an edit button and a lyrics search button. scrollPosition is a pixel offset passed to
 * animateScrollTo. autoScroll and vibrantColor only change how the toggle looks here.
 */
@Composable
fun LyricsPanel(
    lyrics: String,
    scrollPosition: MutableState<Int>,
    autoScroll: MutableState<Boolean>,
    vibrantColor: MutableState<Color>,
) {
    val scroll = rememberScrollState()
    // Reading scrollPosition.value during composition subscribes to it, so each change recomposes
    // and gives the LaunchedEffect below a new key.
    val position = rememberUpdatedState(scrollPosition.value)

    // scroll to the highlighted line whenever it changes
    LaunchedEffect(position.value) {
        // A new key cancels the running effect, so a scroll still heading to an old line is
        // dropped in favour of the new target. This runs whether autoScroll is on or off.
        scroll.animateScrollTo(position.value)
    }

    Box {
        ScrollableLyrics(lyrics, scroll, Modifier.padding(16.dp), Color.White)
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 4.dp, end = 4.dp),
            horizontalAlignment = Alignment.End,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                // A tap flips autoScroll. While it is on, both border and fill take vibrantColor.
                // While it is off, a white border sits over AppColors.buttonBackground.
                Box(
                    modifier = Modifier
                        .clickable { autoScroll.value = !autoScroll.value }
                        .border(
                            width = 1.5.dp,
                            brush = SolidColor(if (autoScroll.value) vibrantColor.value else Color.White),
                            shape = CircleShape,
                        )
                        .background(
                            if (autoScroll.value) vibrantColor.value else AppColors.buttonBackground.value,
                            CircleShape,
                        )
                        .padding(horizontal = 12.dp, vertical = 3.dp),
                ) {
                    Text(stringResource(R.string.auto_scroll), color = Color.White, fontSize = 12.sp)
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                // A tap calls DeferredInit.INIT_TWO. The pill has a fixed white border, whatever
                // the toggle state.
                Box(
                    modifier = Modifier
                        .clickable { DeferredInit.INIT_TWO() }
                        .border(width = 1.5.dp, brush = SolidColor(Color.White), shape = CircleShape)
                        .background(AppColors.buttonBackground.value, CircleShape)
                        .padding(horizontal = 12.dp, vertical = 3.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(painterResource(R.drawable.ic_edit_14), "")
                        Text(stringResource(R.string.edit), color = Color.White, fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                // The border is a horizontal gradient through the three AppColors gradient stops,
                // and a tap calls DeferredInit.INIT_THREE.
                Box(
                    modifier = Modifier
                        .clickable { DeferredInit.INIT_THREE() }
                        .border(
                            width = 1.5.dp,
                            brush = Brush.horizontalGradient(
                                listOf(
                                    AppColors.gradientStart(),
                                    AppColors.gradientMiddle(),
                                    AppColors.gradientEnd(),
                                )
                            ),
                            shape = CircleShape,
                        )
                        .background(AppColors.buttonBackground.value, CircleShape)
                        .padding(horizontal = 12.dp, vertical = 3.dp),
                ) {
                    Text(
                        stringResource(R.string.lyrics_search_c_search_song_lyrics),
                        color = Color.White,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * Returns null for a null handler, otherwise a dynamic proxy that sends every call on type to
 * handler. The proxy class is defined in AppHelpersLoader's class loader, so type must be visible
 * from it, and Proxy accepts only interfaces. cast checks the proxy against type before it is
 * returned.
 */
fun createProxy(type: Class<*>, handler: InvocationHandler?): Any? {
    if (handler == null) {
        return null
    }
    return type.cast(Proxy.newProxyInstance(AppHelpersLoader::class.java.classLoader, arrayOf(type), handler))
}

/**
 * Present only so createProxy can reach this file's class loader.
 */
private object AppHelpersLoader

/**
 * Shows BackgroundPromptDialog only while the current activity is alive, a bottom sheet is open
 * and the app is still under battery optimization. Each of the two prompt flags can trigger it
 * once.
 */
fun showBatteryPrompt() {
    val activity = BaseApplication.currentActivity ?: return
    if (activity.isDestroyed || activity.isFinishing) return
    if (!BottomSheetUtils.isSheetOpen()) return
    val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    // The first prompt becomes eligible once Options.executionCount reaches 2, the second once it
    // reaches 10. With a count of 12 and both flags still true, one call makes both eligible and
    // clears both.
    val firstPrompt  = Options.backgroundPromptFirst  && Options.executionCount >= 2
    val secondPrompt = Options.backgroundPromptSecond && Options.executionCount >= 10
    if (!pm.isIgnoringBatteryOptimizations(activity.packageName) && (firstPrompt || secondPrompt)) {
        // The flags are cleared before the PermissionFlags check, so a prompt skipped because
        // batteryOptimizationIgnored is set is still used up.
        if (firstPrompt)  Options.backgroundPromptFirst  = false
        if (secondPrompt) Options.backgroundPromptSecond = false
        if (!PermissionFlags.batteryOptimizationIgnored) {
            Analytics.showDialog(BackgroundPromptDialog(), activity, "")
        }
    }
}

/**
 * Throws IllegalArgumentException carrying errorMessage when expression is false; otherwise
 * returns and does nothing.
 */
fun checkArgument(expression: Boolean, errorMessage: String): Unit {
    if (!expression) {
        throw java.lang.IllegalArgumentException(errorMessage)
    }
}

/**
 * Zero passes; only negative values throw, and the exception has no message.
 */
fun checkNonNegative(value: Int): Unit {
    if (value < 0) {
        throw java.lang.IllegalArgumentException()
    }
}

/**
 * Only throws. There is no contract, so Kotlin does not smart-cast reference afterwards, and
 * callers must still narrow it themselves.
 */
fun checkNotNull(reference: Any?, errorMessage: String): Unit {
    if (reference == null) {
        throw NullPointerException(errorMessage)
    }
}

/**
 * Replaces the contents with source's, in source order. Passing the list itself as source leaves
 * it empty, because clear runs before addAll reads the source.
 */
fun <T> ArrayList<T>.replaceAll(source: ArrayList<T>) {
    this.clear()
    this.addAll(source)
}

/**
 * Reads elements until the element that was open on entry closes, builds one animator per element
 * and returns the last one built at this level. When parent is given, each objectAnimator,
 * animator and nested set built here is collected and attached to parent: played together for
 * sequenceOrdering 0, one after another otherwise.
 */
@Throws(IOException::class, XmlPullParserException::class)
fun parseAnimatorSet(
    context: Context, resources: Resources, theme: Resources.Theme?,
    parser: XmlResourceParser, attrs: AttributeSet,
    parent: AnimatorSet?, sequenceOrdering: Int,
): Animator? {
    // The depth on entry marks where this call's element ends. A nested set's recursive call
    // records its own, deeper depth.
    val depth = parser.depth
    var returnAnim: Animator? = null
    var animators: ArrayList<Animator?>? = null
    while (true) {
        val type = parser.next()
        var gotValues = false
        // Parsing stops at the end tag that closes the element this call started in, or at the end
        // of the document, so a nested set consumes only its own children.
        if (type == XmlPullParser.END_TAG && parser.depth <= depth || type == XmlPullParser.END_DOCUMENT) {
            // the enclosing element is finished: attach the collected children to the parent set
            if (parent != null && animators != null) {
                // Copied into an array for the vararg play methods. Entries keep the nullability
                // of the Animator? list.
                val animatorsArray = arrayOfNulls<Animator>(animators.size)
                var ii = 0
                for (animator in animators) {
                    animatorsArray[ii++] = animator
                }
                if (sequenceOrdering == 0) {
                    parent.playTogether(*animatorsArray)
                } else {
                    parent.playSequentially(*animatorsArray)
                }
            }
            return returnAnim
        }
        // Text and child end tags are skipped; only a start tag begins a new animator.
        if (type != XmlPullParser.START_TAG) continue
        val name = parser.name
        if (name == "objectAnimator") {
            // objectAnimator passes a fresh ObjectAnimator. animator passes null, so parseAnimator
            // creates a plain ValueAnimator.
            returnAnim = parseAnimator(context, resources, theme, attrs, ObjectAnimator(), parser)
        } else if (name == "animator") {
            returnAnim = parseAnimator(context, resources, theme, attrs, null, parser)
        } else if (name == "set") {
            val animatorSet = AnimatorSet()
            val a: TypedArray =
                ViewUtils.obtainAttributes(resources, theme, attrs, AnimatorResources.STYLEABLE_ANIMATOR_SET)
            // ordering falls back to 0, play together, when the attribute is absent. The
            // TypedArray is read before the recursion and recycled only after it returns.
            parseAnimatorSet(
                context, resources, theme, parser, attrs, animatorSet,
                if (!ViewUtils.hasAttribute(parser, "ordering")) 0 else a.getInt(0, 0)
            )
            a.recycle()
            returnAnim = animatorSet
        } else if (name == "propertyValuesHolder") {
            // The loop below walks the sibling propertyValuesHolder elements until it reaches an
            // end tag, collecting one holder per element that yields one.
            val values = Xml.asAttributeSet(parser)
            var list: ArrayList<PropertyValuesHolder>? = null
            while (true) {
                // Uses the current event rather than next(), because the loop starts on the holder
                // start tag the outer loop has just read.
                val eventType = parser.eventType
                if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                    break
                }
                if (eventType != XmlPullParser.START_TAG) {
                    parser.next()
                    continue
                }
                if (parser.name == "propertyValuesHolder") {
                    val a: TypedArray = ViewUtils.obtainAttributes(
                        resources, theme, values, AnimatorResources.STYLEABLE_PROPERTY_VALUES_HOLDER
                    )
                    val propertyName = ViewUtils.getStringAttribute(a, parser, "propertyName", 3)
                    // Type 4 means undecided; the keyframes, or else the from/to values, then
                    // choose between color (3) and float (0).
                    val valueType = if (!ViewUtils.hasAttribute(parser, "valueType")) {
                        4
                    } else {
                        a.getInt(2, 4)
                    }
                    var keyframeType = valueType
                    var keyframes: ArrayList<Keyframe>? = null
                    // Reads this holder's keyframe children. The first end tag reached here is
                    // treated as the holder's own end.
                    while (true) {
                        val next = parser.next()
                        if (next == XmlPullParser.END_TAG || next == XmlPullParser.END_DOCUMENT) break
                        if (parser.name == "keyframe") {
                            // Only the first keyframe settles an undecided keyframeType; later
                            // keyframes reuse that choice, so a holder that mixes color and
                            // non-color keyframes follows the first one.
                            if (keyframeType == 4) {
                                // infer the value type from the first keyframe
                                val typeArray = ViewUtils.obtainAttributes(
                                    resources, theme, Xml.asAttributeSet(parser), AnimatorResources.STYLEABLE_KEYFRAME
                                )
                                val value =
                                    if (!ViewUtils.hasAttribute(parser, "value")) null else typeArray.peekValue(0)
                                keyframeType = if (value != null && isColorType(value.type)) 3 else 0
                                typeArray.recycle()
                            }
                            val keyframeAttrs = ViewUtils.obtainAttributes(
                                resources, theme, Xml.asAttributeSet(parser), AnimatorResources.STYLEABLE_KEYFRAME
                            )
                            // -1 marks a missing fraction, filled in once all keyframes have been
                            // read.
                            val fraction = if (ViewUtils.hasAttribute(parser, "fraction")) {
                                keyframeAttrs.getFloat(3, -1.0f)
                            } else {
                                -1.0f
                            }
                            val value =
                                if (!ViewUtils.hasAttribute(parser, "value")) null else keyframeAttrs.peekValue(0)
                            val hasValue = value != null
                            val frameType = if (keyframeType == 4) {
                                if (hasValue && isColorType(value!!.type)) 3 else 0
                            } else {
                                keyframeType
                            }
                            // With a value, types 1 and 3 build int keyframes and type 0 a float
                            // keyframe; any other type yields null and the keyframe is not added.
                            // Without a value, type 0 gives a value-less float keyframe and every
                            // other type a value-less int keyframe.
                            val keyframe: Keyframe? = if (hasValue) {
                                if (frameType != 0) {
                                    if (frameType == 1 || frameType == 3) {
                                        Keyframe.ofInt(
                                            fraction,
                                            if (!ViewUtils.hasAttribute(parser, "value")) 0 else keyframeAttrs.getInt(0, 0)
                                        )
                                    } else {
                                        null
                                    }
                                } else {
                                    Keyframe.ofFloat(
                                        fraction,
                                        if (!ViewUtils.hasAttribute(parser, "value")) 0.0f else keyframeAttrs.getFloat(0, 0.0f)
                                    )
                                }
                            } else if (frameType == 0) {
                                Keyframe.ofFloat(fraction)
                            } else {
                                Keyframe.ofInt(fraction)
                            }
                            val interpolatorId = if (!ViewUtils.hasAttribute(parser, "interpolator")) {
                                0
                            } else {
                                keyframeAttrs.getResourceId(1, 0)
                            }
                            if (interpolatorId > 0) {
                                keyframe!!.interpolator = AnimationUtils.loadInterpolator(context, interpolatorId)
                            }
                            keyframeAttrs.recycle()
                            if (keyframe != null) {
                                if (keyframes == null) {
                                    keyframes = ArrayList()
                                }
                                keyframes.add(keyframe)
                            }
                            // Steps past the keyframe's end event so the next() at the top of the
                            // loop does not take it for the holder's end.
                            parser.next()
                        }
                    }
                    var propertyValuesHolder: PropertyValuesHolder? = null
                    // The keyframes are made to span fractions 0 to 1. A missing last fraction
                    // becomes 1, and a last fraction in [0,1) gets a value-less keyframe of the
                    // same kind appended at 1; the front is treated the same way with 0. For
                    // example, fractions [0.2, 0.6] become [0, 0.2, 0.6, 1].
                    if (keyframes != null) {
                        var count = keyframes.size
                        if (count > 0) {
                            val firstKf = keyframes[0]
                            val lastKeyframe = keyframes[count - 1]
                            val endFraction = lastKeyframe.fraction
                            if (endFraction < 1.0f) {
                                if (endFraction < 0.0f) {
                                    lastKeyframe.fraction = 1.0f
                                } else {
                                    val kf: Keyframe =
                                        if (lastKeyframe.type == java.lang.Float.TYPE) {
                                            Keyframe.ofFloat(1.0f)
                                        } else if (lastKeyframe.type == Integer.TYPE) {
                                            Keyframe.ofInt(1.0f)
                                        } else {
                                            Keyframe.ofObject(1.0f)
                                        }
                                    keyframes.add(keyframes.size, kf)
                                    count++
                                }
                            }
                            val startFraction = firstKf.fraction
                            if (startFraction != 0.0f) {
                                if (startFraction < 0.0f) {
                                    firstKf.fraction = 0.0f
                                } else {
                                    val kf: Keyframe =
                                        if (firstKf.type == java.lang.Float.TYPE) {
                                            Keyframe.ofFloat(0.0f)
                                        } else if (firstKf.type == Integer.TYPE) {
                                            Keyframe.ofInt(0.0f)
                                        } else {
                                            Keyframe.ofObject(0.0f)
                                        }
                                    keyframes.add(0, kf)
                                    count++
                                }
                            }
                            // count already includes any endpoint keyframes inserted above, so the
                            // array matches the list size exactly.
                            val keyframeArray = arrayOfNulls<Keyframe>(count) as Array<Keyframe>
                            keyframes.toArray(keyframeArray)
                            for (i in 0 until count) {
                                val kf = keyframeArray[i]
                                if (kf.fraction < 0.0f) {
                                    if (i == 0) {
                                        kf.fraction = 0.0f
                                    } else if (i == count - 1) {
                                        kf.fraction = 1.0f
                                    } else {
                                        // spread the missing fractions evenly between the known neighbours
                                        var startIndex = i
                                        // Scans forward over a run of missing fractions;
                                        // startIndex ends on the last missing one before a known
                                        // fraction or the final keyframe. For example, [0, -1, -1,
                                        // 1] gives i=1, startIndex=2 and span=(1-0)/3, so the two
                                        // middle keyframes become 1/3 and 2/3.
                                        var endIndex = i + 1
                                        while (endIndex < count - 1 && !(keyframeArray[endIndex].fraction >= 0.0f)) {
                                            startIndex = endIndex
                                            endIndex++
                                        }
                                        val span = (keyframeArray[startIndex + 1].fraction -
                                            keyframeArray[i - 1].fraction) / (startIndex - i + 2)
                                        for (j in i..startIndex) {
                                            keyframeArray[j].fraction = keyframeArray[j - 1].fraction + span
                                        }
                                    }
                                }
                            }
                            // Color holders get the ARGB evaluator, so each channel is blended on
                            // its own instead of the packed int being interpolated as one number.
                            propertyValuesHolder = PropertyValuesHolder.ofKeyframe(propertyName, *keyframeArray)
                            if (keyframeType == 3) {
                                propertyValuesHolder.setEvaluator(ArgbEvaluator.getInstance())
                            }
                        }
                    }
                    // A holder with no usable keyframes falls back to its own from/to values
                    // through createPropertyValuesHolder. A null result is not added to the list.
                    if (propertyValuesHolder == null) {
                        propertyValuesHolder = createPropertyValuesHolder(a, valueType, 0, 1, propertyName)
                    }
                    if (propertyValuesHolder != null) {
                        if (list == null) {
                            list = ArrayList()
                        }
                        list.add(propertyValuesHolder)
                    }
                    a.recycle()
                }
                // Moves past the current event, whether it is the holder's end or anything else,
                // before looking for the next sibling.
                parser.next()
            }
            // The collected holders replace returnAnim's values only when returnAnim is a
            // ValueAnimator, which means an objectAnimator or animator element came before them at
            // this level.
            val gotValuesArray: Array<PropertyValuesHolder>? = if (list != null) {
                val pvArray = arrayOfNulls<PropertyValuesHolder>(list.size) as Array<PropertyValuesHolder>
                for (i2 in pvArray.indices) {
                    pvArray[i2] = list[i2]
                }
                pvArray
            } else {
                null
            }
            val anim = returnAnim
            if (gotValuesArray != null && anim is ValueAnimator) {
                anim.setValues(*gotValuesArray)
            }
            // No new animator was built, so returnAnim is not added to parent again as a child.
            gotValues = true
        } else {
            // Any other element name stops parsing with a RuntimeException.
            throw RuntimeException("Unknown animator name: " + parser.name)
        }
        if (parent != null && !gotValues) {
            if (animators == null) {
                animators = ArrayList()
            }
            animators.add(returnAnim)
        }
    }
}

/**
 * Builds the PKCE part of an authorization query with no leading separator, in a fixed order:
 * code_challenge, code_challenge_method, token_access_type, response_type. Token access type 0 is
 * rejected. scope is added only when non-null, and include_granted_scopes only when nonzero.
 * Both types come as 1 + the ordinal of Dropbox's TokenAccessType and IncludeGrantedScopes, 0 for none.
 */
fun buildAuthQuery(tokenAccessType: Int, scope: String?, includeGrantedScopes: Int, codeChallenge: String): String {
    // Checked first, so a type of 0 fails with this message instead of indexing values() at -1.
    if (tokenAccessType == 0) throw IllegalStateException("Extra Query Param should only be used in short live token flow.")
    val authQueryParams = StringBuilder()
    authQueryParams.append(String.format(Locale.US, "%s=%s", "code_challenge", codeChallenge))
    authQueryParams.append(String.format(Locale.US, "&%s=%s", "code_challenge_method", "S256"))
    // For example, a tokenAccessType of 1 appends the first TokenAccessType constant's toString
    // unchanged.
    authQueryParams.append(String.format(Locale.US, "&%s=%s", "token_access_type", TokenAccessType.values()[tokenAccessType - 1]))
    authQueryParams.append(String.format(Locale.US, "&%s=%s", "response_type", "code"))
    if (scope != null) {
        authQueryParams.append(String.format(Locale.US, "&%s=%s", "scope", scope))
    }
    if (includeGrantedScopes != 0) {
        // Unlike token_access_type, this value is lowercased, using the device's default locale.
        authQueryParams.append(String.format(Locale.US, "&%s=%s", "include_granted_scopes", IncludeGrantedScopes.values()[includeGrantedScopes - 1].toString().lowercase(Locale.getDefault())))
    }
    return authQueryParams.toString()
}

// The resolver applies Configuration.fontWeightAdjustment, which exists only from API 31.
fun fontFamilyResolver(context: Context): FontFamily.Resolver = createFontFamilyResolver(context)

/**
 * Resolves against the application context, so any context yields the same path under
 * filesDir/datastore.
 */
fun getDataStoreFile(context: Context, fileName: String): File {
    return File(context.applicationContext.filesDir, "datastore/" + fileName)
}

/**
 * Gives 35 per line of text by splitting on "\n": "a\nb" gives 70, an empty string 35, and a
 * trailing newline counts as one more line, so "a\n" gives 70.
 */
fun countLines(text: String): Int =
    text.split("\n").size * 35

/**
 * Combines weight and italic into one code: a weight of W600 or heavier gives 1, italic gives 2
 * and both give 3. For example, W700 italic gives 3, W600 normal gives 1 and W500 italic gives 2.
 */
fun resolveFontWeightStyle(fontWeight: FontWeight, style: Int): Int {
    val a: Boolean = fontWeight.compareTo(FontWeight.W600) >= 0
    val b: Boolean = style == FontStyle.Italic.value

    val result: Int
    if (b && a) {
        result = 3
    } else if (a) {
        result = 1
    } else if (b) {
        result = 2
    } else {
        result = 0
    }

    return result
}

/**
 * Below API 31 this reports 0, as if the effect had no stretch.
 */
fun getEdgeDistance(effect: EdgeEffect): Float {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) EdgeEffectCompat.getDistance(effect) else 0.0f
}

/**
 * Builds a holder from the two slots valueFromId and valueToId of a, according to valueType.
 * Undecided type 4 becomes color when either present value is a color literal, otherwise float.
 * Type 2 morphs path data, type 0 reads floats or dimensions, and any other type reads ints,
 * colors or dimensions. Path and int types return null when neither value is present, while float
 * still returns a single-value holder of 0.
 */
fun createPropertyValuesHolder(
    a: TypedArray,
    valueType: Int,
    valueFromId: Int,
    valueToId: Int,
    propertyName: String?
): PropertyValuesHolder? {
    val valueFromTypedValue = a.peekValue(valueFromId)
    val hasFrom = valueFromTypedValue != null
    val fromType = if (hasFrom) valueFromTypedValue!!.type else 0
    val valueToTypedValue = a.peekValue(valueToId)
    val hasTo = valueToTypedValue != null
    val toType = if (hasTo) valueToTypedValue!!.type else 0

    var valueType = valueType
    if (valueType == 4) {
        if (hasFrom && isColorType(fromType) || hasTo && isColorType(toType)) {
            valueType = 3
        } else {
            valueType = 0
        }
    }

    val isFloat = valueType == 0

    var returnValue: PropertyValuesHolder? = null

    if (valueType == 2) {
        val fromPathData = a.getString(valueFromId)
        val toPathData = a.getString(valueToId)
        val fromNodes = PathParser.createNodesFromPathData(fromPathData)
        val toNodes = PathParser.createNodesFromPathData(toPathData)

        // When both sides parse they must be morphable, or InflateException is thrown. A single
        // parsed side gives a one-value holder.
        if (fromNodes != null || toNodes != null) {
            if (fromNodes != null) {
                val typeConverter = PathDataEvaluator()
                if (toNodes != null) {
                    if (PathParser.canMorph(fromNodes, toNodes)) {
                        returnValue = PropertyValuesHolder.ofObject(
                            propertyName, typeConverter,
                            fromNodes, toNodes
                        )
                    } else {
                        throw InflateException(" Can't morph from $fromPathData to $toPathData")
                    }
                } else {
                    returnValue = PropertyValuesHolder.ofObject(
                        propertyName, typeConverter,
                        fromNodes
                    )
                }
            } else if (toNodes != null) {
                returnValue = PropertyValuesHolder.ofObject(
                    propertyName, PathDataEvaluator(),
                    toNodes
                )
            }
        }
    } else {
        val evaluator: ArgbEvaluator? = (if (valueType == 3) ArgbEvaluator.getInstance() else null)
        var intFrom = 0
        var intTo = 0
        var floatTo = 0f
        var floatFrom = 0f
        // Dimensions are read with getDimension, which converts them to pixels; other values are
        // read as plain floats. When there is no from value the to value is read even if it is
        // absent, giving 0.
        if (isFloat) {
            if (hasFrom) {
                if (fromType == TypedValue.TYPE_DIMENSION) {
                    floatFrom = a.getDimension(valueFromId, 0f)
                } else {
                    floatFrom = a.getFloat(valueFromId, 0f)
                }
                if (hasTo) {
                    floatTo = if (toType == TypedValue.TYPE_DIMENSION) {
                        a.getDimension(valueToId, 0f)
                    } else {
                        a.getFloat(valueToId, 0f)
                    }
                    returnValue = PropertyValuesHolder.ofFloat(
                        propertyName, floatFrom,
                        floatTo
                    )
                } else {
                    returnValue = PropertyValuesHolder.ofFloat(
                        propertyName, floatFrom
                    )
                }
            } else {
                floatTo = if (toType == TypedValue.TYPE_DIMENSION) {
                    a.getDimension(valueToId, 0f)
                } else {
                    a.getFloat(valueToId, 0f)
                }
                returnValue = PropertyValuesHolder.ofFloat(propertyName, floatTo)
            }
        } else {
            if (hasFrom) {
                if (fromType == TypedValue.TYPE_DIMENSION) {
                    // Int dimensions are truncated toward zero, so 2.7px becomes 2.
                    intFrom = a.getDimension(valueFromId, 0f).toInt()
                } else if (isColorType(fromType)) {
                    intFrom = a.getColor(valueFromId, 0)
                } else {
                    intFrom = a.getInt(valueFromId, 0)
                }
                if (hasTo) {
                    intTo = if (toType == TypedValue.TYPE_DIMENSION) {
                        a.getDimension(valueToId, 0f).toInt()
                    } else if (isColorType(toType)) {
                        a.getColor(valueToId, 0)
                    } else {
                        a.getInt(valueToId, 0)
                    }
                    returnValue = PropertyValuesHolder.ofInt(
                        propertyName, intFrom,
                        intTo
                    )
                } else {
                    returnValue = PropertyValuesHolder.ofInt(
                        propertyName, intFrom
                    )
                }
            } else {
                if (hasTo) {
                    intTo = if (toType == TypedValue.TYPE_DIMENSION) {
                        a.getDimension(valueToId, 0f).toInt()
                    } else if (isColorType(toType)) {
                        a.getColor(valueToId, 0)
                    } else {
                        a.getInt(valueToId, 0)
                    }
                    returnValue = PropertyValuesHolder.ofInt(propertyName, intTo)
                }
            }
        }
        // Set only for type 3, so animated ints are blended per ARGB channel.
        if (returnValue != null && evaluator != null) {
            returnValue.setEvaluator(evaluator)
        }
    }

    return returnValue
}

/**
 * The check the inflater uses to turn an undecided value type into color whenever a TypedValue's
 * type falls in the color literal range.
 */
fun isColorType(type: Int): Boolean {
    return type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT
}

/**
 * Matches only content URIs whose authority is exactly "media"; a null uri gives false.
 */
fun isMediaStoreUri(uri: Uri?): Boolean {
    return uri != null && "content" == uri.scheme && "media" == uri.authority
}

/**
 * Fills animator, or a new ValueAnimator when it is null. Absent attributes keep their defaults:
 * 300 ms duration, no start delay, no repeat, and repeat mode ValueAnimator.RESTART.
 */
fun parseAnimator(
    context: Context, resources: Resources, theme: Resources.Theme?, attrs: AttributeSet,
    animator: ObjectAnimator?, parser: XmlResourceParser,
): ValueAnimator {
    val a: TypedArray = ViewUtils.obtainAttributes(resources, theme, attrs, AnimatorResources.STYLEABLE_ANIMATOR)
    val arrayObjectAnimator: TypedArray? =
        ViewUtils.obtainAttributes(resources, theme, attrs, AnimatorResources.STYLEABLE_PROPERTY_ANIMATOR)
    val anim: ValueAnimator = animator ?: ValueAnimator()
    // Each attribute is read only when the element itself declares it; otherwise the literal
    // default shown here applies.
    val duration = (if (ViewUtils.hasAttribute(parser, "duration")) a.getInt(1, 300) else 300).toLong()
    val startDelay = (if (!ViewUtils.hasAttribute(parser, "startOffset")) 0 else a.getInt(2, 0)).toLong()
    var valueType = if (!ViewUtils.hasAttribute(parser, "valueType")) 4 else a.getInt(7, 4)
    // From/to values are applied only when both valueFrom and valueTo are declared. This inference
    // settles type 4 first, so createPropertyValuesHolder never receives 4 from this caller.
    if (ViewUtils.hasAttribute(parser, "valueFrom") && ViewUtils.hasAttribute(parser, "valueTo")) {
        if (valueType == 4) {
            val valueFrom = a.peekValue(5)
            val hasFrom = valueFrom != null
            val fromType = if (hasFrom) valueFrom!!.type else 0
            val valueTo = a.peekValue(6)
            val hasTo = valueTo != null
            val toType = if (hasTo) valueTo!!.type else 0
            valueType = if (hasFrom && isColorType(fromType) || hasTo && isColorType(toType)) 3 else 0
        }
        val holder = createPropertyValuesHolder(a, valueType, 5, 6, "")
        if (holder != null) {
            anim.setValues(holder)
        }
    }
    anim.setDuration(duration)
    anim.setStartDelay(startDelay)
    anim.setRepeatCount(if (!ViewUtils.hasAttribute(parser, "repeatCount")) 0 else a.getInt(3, 0))
    anim.setRepeatMode(if (!ViewUtils.hasAttribute(parser, "repeatMode")) ValueAnimator.RESTART else a.getInt(4, ValueAnimator.RESTART))
    if (arrayObjectAnimator != null) {
        val objectAnimator = anim as ObjectAnimator
        val pathData = ViewUtils.getStringAttribute(arrayObjectAnimator, parser, "pathData", 1)
        // With pathData the path is sampled into x and y float values; without it only
        // propertyName is set.
        if (pathData != null) {
            val propertyXName = ViewUtils.getStringAttribute(arrayObjectAnimator, parser, "propertyXName", 2)
            val propertyYName = ViewUtils.getStringAttribute(arrayObjectAnimator, parser, "propertyYName", 3)
            if (propertyXName == null && propertyYName == null) {
                throw InflateException(
                    arrayObjectAnimator.positionDescription +
                        " propertyXName or propertyYName is needed for PathData"
                )
            }
            val path = PathParser.createPathFromPathData(pathData)
            val measure = PathMeasure(path, false)
            // The cumulative contour lengths start at 0. A path with contours of length 10 and 30
            // gives [0, 10, 40] and a totalLength of 40.
            val contourLengths = ArrayList<Float>()
            contourLengths.add(0.0f)
            var totalLength = 0.0f
            do {
                totalLength += measure.length
                contourLengths.add(totalLength)
            } while (measure.nextContour())
            // sample the path at most 100 times, roughly every half pixel
            val pathMeasure = PathMeasure(path, false)
            // For example, a totalLength of 20 gives min(100, 41) = 41 points spaced 0.5 apart,
            // while a path of length 200 is capped at 100 points spaced 200/99 apart.
            val numPoints = Math.min(100, (totalLength / 0.5f).toInt() + 1)
            val xValues = FloatArray(numPoints)
            val yValues = FloatArray(numPoints)
            val position = FloatArray(2)
            val step = totalLength / (numPoints - 1)
            var contourIndex = 0
            var currentDistance = 0.0f
            for (i in 0 until numPoints) {
                // Subtracting the contour's start makes the distance local to the current contour.
                // Crossing the next cumulative boundary moves the second PathMeasure on by one
                // contour, at most one per sample.
                pathMeasure.getPosTan(currentDistance - contourLengths[contourIndex], position, null)
                xValues[i] = position[0]
                yValues[i] = position[1]
                currentDistance += step
                val nextContour = contourIndex + 1
                if (nextContour < contourLengths.size && currentDistance > contourLengths[nextContour]) {
                    pathMeasure.nextContour()
                    contourIndex = nextContour
                }
            }
            val x: PropertyValuesHolder? =
                if (propertyXName != null) PropertyValuesHolder.ofFloat(propertyXName, *xValues) else null
            val y: PropertyValuesHolder? =
                if (propertyYName != null) PropertyValuesHolder.ofFloat(propertyYName, *yValues) else null
            // Holders exist only for the named axes; the check above guarantees at least one.
            if (x == null) {
                objectAnimator.setValues(y)
            } else if (y == null) {
                objectAnimator.setValues(x)
            } else {
                objectAnimator.setValues(x, y)
            }
        } else {
            objectAnimator.setPropertyName(
                ViewUtils.getStringAttribute(arrayObjectAnimator, parser, "propertyName", 0)
            )
        }
    }
    // Only a positive resource id loads an interpolator; otherwise the animator keeps its own
    // default.
    val interpolatorId = if (ViewUtils.hasAttribute(parser, "interpolator")) a.getResourceId(0, 0) else 0
    if (interpolatorId > 0) {
        anim.interpolator = AnimationUtils.loadInterpolator(context, interpolatorId)
    }
    // Both TypedArrays are recycled only after every read above has finished.
    a.recycle()
    arrayObjectAnimator?.recycle()
    return anim
}

/**
 * Does nothing for a null, destroyed or finishing activity. Otherwise it loads a mascot image into
 * v, center-cropped, with R.drawable.mascot_not_found shown on error.
 */
fun loadMascotImage(activity: Activity?, v: ImageView) {
    if (activity == null) return
    if (activity.isDestroyed) return
    if (activity.isFinishing) return
    // One of three suffixes is chosen at random, so repeated calls may show different images.
    val url = ApiUrls.mascotBaseUrl.value + arrayOf("1", "2", "3").random()
    // With the application context the request follows the app's lifecycle rather than the
    // activity's. DiskCacheStrategy.ALL caches each URL on disk.
    Glide.with(activity.applicationContext)
        .load(url).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.mascot_not_found).centerCrop().into(v)
}

/**
 * Returns the shared CompatDelegate, built once from the application context. The unlocked read of
 * the volatile field skips the lock once it is set. The re-read inside the lock makes sure two
 * racing first calls build only one instance.
 */
fun getCache(context: Context): CompatDelegate {
    val appContext: Context = context.applicationContext
    var cache: CompatDelegate? = cacheManager
    if (cache == null) {
        synchronized(CompatDelegate::class.java) {
            cache = cacheManager
            if (cache == null) {
                cache = CompatDelegate(CacheDirProvider(appContext), 0)
                cacheManager = cache
            }
        }
    }
    return cache!!
}

/**
 * On API 31+ returns the distance the effect actually used, which can be less than deltaDistance
 * while a stretch is releasing. Earlier versions apply the pull and report all of deltaDistance as
 * used.
 */
fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        return EdgeEffectCompat.onPullDistance(effect, deltaDistance, displacement)
    }
    EdgeEffectCompat.onPull(effect, deltaDistance, displacement)
    return deltaDistance
}

/**
 * Acts only when the queue is non-empty and Options.playlistPosition is not -1 and below the queue
 * size.
 * Otherwise it tells the user that no track is playing.
 */
fun addBookmark(context: ContextWrapper) {
    if (!PlaybackController.current.isEmpty() &&
        Options.playlistPosition != -1 &&
        Options.playlistPosition < PlaybackController.current.tracks.size
    ) {
        // The bookmark is written on Dispatchers.IO in the activity's lifecycleScope, so the job
        // is cancelled if that activity is destroyed. Without a live activity the write is
        // skipped, yet the toast, vibration and event below still happen.
        val currentActivity = BaseApplication.currentActivity
        var vibrator: Vibrator? = null
        if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
            currentActivity.lifecycleScope.launch(
                Dispatchers.IO,
                block = { bookmarkCurrentTrack(currentActivity) }
            )
        }
        ToastUtils.show(context, R.string.bookmark_added, Toast.LENGTH_LONG)

        // The vibrate block leaves early through return@vibrate when the context, or the base
        // context of a ContextWrapper, is a destroyed or finishing activity.
        val applicationContext: Context? = context.applicationContext
        run vibrate@{
            if (applicationContext != null) {
                if (applicationContext is Activity) {
                    if (applicationContext.isDestroyed || applicationContext.isFinishing) return@vibrate
                } else if (applicationContext is ContextWrapper) {
                    val baseContext = applicationContext.baseContext
                    if (baseContext is Activity) {
                        if (baseContext.isDestroyed || baseContext.isFinishing) return@vibrate
                    }
                }
                // API 31+ takes the default vibrator from VibratorManager; older versions ask
                // VIBRATOR_SERVICE directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vibratorManager =
                        applicationContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager?
                    if (vibratorManager != null) {
                        vibrator = vibratorManager.defaultVibrator
                    }
                } else {
                    vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                }
                val pattern = ToastUtils.vibrationPattern
                // A repeat index of -1 plays ToastUtils.vibrationPattern once, with no repeat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1))
                } else {
                    vibrator?.vibrate(pattern, -1)
                }
            }
        }
        // Posted to the default EventBus after the toast, whether or not the write was launched.
        EventBus.getDefault().post(BookmarkAddedEvent())
    } else {
        // The toast goes through BaseApplication.instance rather than the context that was passed
        // in.
        ToastUtils.show(BaseApplication.instance, R.string.nothing_to_bookmark)
    }
}

/**
 * Reads a 32-bit int at byte offset 60 of file while holding a shared lock on those 4 bytes. A
 * read of fewer than 4 bytes throws IOException, for example with a file only 62 bytes long.
 */
@Throws(IOException::class)
fun readDatabaseVersion(file: File): Int {
    val buffer: ByteBuffer = ByteBuffer.allocate(4)
    val channel = FileInputStream(file).channel
    val version: Int = try {
        // tryLock returns at once without waiting; closing the channel afterwards releases any
        // lock it took.
        channel.tryLock(60L, 4L, true)
        channel.position(60L)
        val bytesRead: Int = channel.read(buffer)
        if (bytesRead != 4) throw IOException("Bad database header, unable to read 4 bytes at offset 60")
        (buffer as Buffer).rewind()
        // Rewinding before getInt reads from index 0 of the filled buffer. ByteBuffer is
        // big-endian by default, so the bytes 00 00 00 07 give 7.
        buffer.getInt()
    } catch (e: Throwable) {
        // The channel is closed before the error is rethrown, and on success further down, so the
        // file is released on both paths.
        channel.close()
        throw e
    }
    channel.close()
    return version
}
