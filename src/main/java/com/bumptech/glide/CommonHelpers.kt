/*
 * Static helpers on a companion object: Compose pointer and key checks, XML font-family resource
 * parsing, conversion of file-browser items into tracks, bit-packing of number pairs into a Long,
 * text-range and word-boundary math, vibration, sharing a track through a chooser intent, Compose
 * composer utilities, and text layout and measuring. parseFontFamily drives skipSubtree and
 * loadBase64Arrays while reading one parser forward, so it must get a parser that has not yet
 * passed the font-family start tag. shareTrack and vibrateIfActive read the current activity or
 * application passed in or held by BaseApplication. The abstract class also declares three suspend
 * members for subclasses and gives empty bodies to both ViewCallback handlers.
 */
package com.bumptech.glide

import analytics.Analytics
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import android.text.BoringLayout
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.MetricAffectingSpan
import android.util.Base64
import android.util.TypedValue
import android.util.Xml
import android.view.InputEvent
import android.view.KeyEvent
import android.view.View
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.SpanStyle
import atradio.app.R
import app.browser.FileItem
import app.browser.FileType
import callbacks.ViewCallback
import com.at.BaseApplication
import androidx.compose.runtime.State
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.Composer
import core.AppSettings
import app.playback.tasks.ErrorReporter
import app.playback.tasks.PermissionFlags
import core.ShareLinks
import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry
import androidx.compose.ui.text.font.FontFamily
import androidx.core.provider.FontRequest
import geometry.Offsets
import geometry.Sizes
import listing.ListingResult
import app.artist.Track
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import androidx.compose.ui.input.pointer.PointerInputChange
import ranges.RangePacking
import app.download.ApiUrls
import sharing.Links
import strings.StringUtils
import textlayout.TextRangeOps
import androidx.compose.ui.text.TextStyle
import textsupport.TextHelpers
import app.ui.listeners.ToastUtils
import androidx.compose.ui.unit.Density
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Locale

abstract class CommonHelpers : ViewCallback {
    /**
     * The companion holds no fields. Each helper works only on its arguments and on the objects it
     * reads, such as BaseApplication.mainActivity.
     */
    companion object {
        // The native key code is kept in the upper 32 bits of the key value.
        @kotlin.jvm.JvmStatic
        fun matchesKeyCode(keyCode: Int, event: KeyEvent): Boolean {
            // Only the high half survives the shift and is compared, so the low 32 bits of the key
            // value play no part in the match.
            return (Key(event.keyCode).keyCode shr 32).toInt() == keyCode
        }

        @kotlin.jvm.JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun skipSubtree(xmlParser: XmlResourceParser) {
            // Precondition: the parser has just read a START_TAG, which counts as depth 1. Each
            // nested start adds one and each end subtracts one, and text events are ignored. The
            // loop returns right after the matching END_TAG. Example for <a><b/></a>, entered at
            // <a>: start b gives 2, end b gives 1, end a gives 0.
            var depth = 1
            while (depth > 0) {
                when (xmlParser.next()) {
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.START_TAG -> depth++
                }
            }
        }

        @kotlin.jvm.JvmStatic
        fun vibrateCompat(vibrator: Vibrator?, milliseconds: Long) {
            // Any exception from the vibrator service goes to ErrorReporter with the flag false
            // and is not rethrown. A null vibrator makes both branches do nothing.
            try {
                // API 26 and up use a one-shot effect at the default amplitude. Older releases use
                // the duration-only call.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val effect = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE)
                    if (effect != null) {
                        vibrator?.vibrate(effect)
                    }
                } else {
                    vibrator?.vibrate(milliseconds)
                }
            } catch (e: Exception) {
                ErrorReporter.reportError(e, false)
            }
        }

        @kotlin.jvm.JvmStatic
        fun isOutOfBounds(event: PointerInputChange, size: Long): Boolean {
            // size holds the width in its upper 32 bits and the height in its lower 32 bits as
            // plain Ints, the layout packIntPair builds. The edges are inclusive: with width 100,
            // x = 100 is inside and x = 100.5 is outside.
            val source = event.position
            val x = Offsets.x(source)
            val y = Offsets.y(source)
            return x < 0f || x > (size shr 32).toInt() ||
                y < 0f || y > (size and 0xffffffffL).toInt()
        }

        // Touch pointers (type 1) may leave the bounds by the extended slop before counting as outside.
        @kotlin.jvm.JvmStatic
        fun isOutOfExtendedBounds(
            event: PointerInputChange,
            size: Long,
            extendedTouchSlop: Long,
        ): Boolean {
            // Mouse, stylus and other non-touch pointers get no slop and use the plain bounds.
            if (event.type != PointerType.Touch) {
                return isOutOfBounds(event, size)
            }
            val source = event.position
            val x = Offsets.x(source)
            val y = Offsets.y(source)
            // The slop is a packed size read through Sizes, and it widens all four sides. Example:
            // width 100 and slop width 8 accept x from -8 through 108.
            val extendedLeft = -Sizes.width(extendedTouchSlop)
            val extendedRight =
                Sizes.width(extendedTouchSlop) + (size shr 32).toInt()
            val extendedTop = -Sizes.height(extendedTouchSlop)
            val extendedBottom =
                Sizes.height(extendedTouchSlop) + (size and 0xffffffffL).toInt()
            return x < extendedLeft || x > extendedRight ||
                y < extendedTop || y > extendedBottom
        }

        @kotlin.jvm.JvmStatic
        fun changedToUp(event: PointerInputChange): Boolean {
            // True only for the single change where the pointer goes from pressed to released.
            // Consumption is not checked.
            return event.previousPressed && !event.pressed
        }

        @kotlin.jvm.JvmStatic
        fun changedToDown(event: PointerInputChange): Boolean {
            // The mirror of changedToUp: true only on the change where pressing starts.
            return !event.previousPressed && event.pressed
        }

        @kotlin.jvm.JvmStatic
        fun getDragOffset(
            event: PointerInputChange,
            ignoreConsumed: Boolean,
        ): Long {
            // Example: position (10, 5) and previous position (7, 5) give a delta of (3, 0).
            val offset = Offsets.minus(event.position, event.previousPosition)
            // With ignoreConsumed set, the delta is returned even for consumed changes.
            // Otherwise a consumed change reports zero movement.
            return if (ignoreConsumed) offset else if (event.isConsumed) Offsets.ZERO else offset
        }

        @kotlin.jvm.JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseFontFamily(
            parser: XmlResourceParser,
            resources: Resources,
        ): FamilyResourceEntry? {
            var type: Int
            // Skips any leading non-tag events. Reaching END_DOCUMENT first means there is no root
            // element, which raises the exception below.
            do {
                type = parser.next()
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)
            if (type != XmlPullParser.START_TAG) {
                throw XmlPullParserException("No start tag found")
            }
            // require throws XmlPullParserException unless the current tag is font-family. The
            // null namespace accepts any namespace.
            parser.require(XmlPullParser.START_TAG, null, "font-family")
            if (parser.name == "font-family") {
                // Provider attributes are read with defaults: certs id 0 (none), fetch strategy 1
                // and timeout 500. The typed array is recycled as soon as these values are read.
                val attrs = resources.obtainAttributes(
                    Xml.asAttributeSet(parser),
                    androidx.core.R.styleable.FontFamily,
                )
                val authority =
                    attrs.getString(androidx.core.R.styleable.FontFamily_fontProviderAuthority)
                val providerPackage =
                    attrs.getString(androidx.core.R.styleable.FontFamily_fontProviderPackage)
                val query =
                    attrs.getString(androidx.core.R.styleable.FontFamily_fontProviderQuery)
                val certsId =
                    attrs.getResourceId(androidx.core.R.styleable.FontFamily_fontProviderCerts, 0)
                val strategy =
                    attrs.getInteger(androidx.core.R.styleable.FontFamily_fontProviderFetchStrategy, 1)
                val timeout =
                    attrs.getInteger(androidx.core.R.styleable.FontFamily_fontProviderFetchTimeout, 500)
                val systemFontFamily =
                    attrs.getString(androidx.core.R.styleable.FontFamily_fontProviderSystemFontFamily)
                attrs.recycle()
                // The provider form needs authority, package and query all present. If any of them
                // is missing, the family is read as a list of font files instead.
                if (authority != null && providerPackage != null && query != null) {
                    // Skips every child element up to the family's own END_TAG, so the parser ends
                    // just past this family.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        skipSubtree(parser)
                    }
                    // The certificate resource is read only in the provider branch. An id of 0
                    // yields an empty list.
                    val certs =
                        loadBase64Arrays(resources, certsId)
                    return ProviderResourceEntry(
                        FontRequest(
                            authority,
                            providerPackage,
                            query,
                            certs,
                        ),
                        null,
                        strategy, timeout, systemFontFamily,
                    )
                }
                // File branch: collects one entry per <font> child. Events other than start tags
                // are passed over by the continue below.
                val fonts = ArrayList<FontFileResourceEntry>()
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    if (parser.name == "font") {
                        val fontAttrs = resources.obtainAttributes(
                            Xml.asAttributeSet(parser),
                            androidx.core.R.styleable.FontFamilyFont,
                        )
                        // Each attribute is read from its newer index when present, else from the older one.
                        val weightAttr =
                            if (fontAttrs.hasValue(androidx.core.R.styleable.FontFamilyFont_fontWeight)) {
                                androidx.core.R.styleable.FontFamilyFont_fontWeight
                            } else {
                                androidx.core.R.styleable.FontFamilyFont_android_fontWeight
                            }
                        // A font that sets no weight gets 400. isItalic is true only when the
                        // style value is exactly 1, and style defaults to 0.
                        val weight = fontAttrs.getInt(weightAttr, 400)
                        val styleAttr =
                            if (fontAttrs.hasValue(androidx.core.R.styleable.FontFamilyFont_fontStyle)) {
                                androidx.core.R.styleable.FontFamilyFont_fontStyle
                            } else {
                                androidx.core.R.styleable.FontFamilyFont_android_fontStyle
                            }
                        val isItalic =
                            1 == fontAttrs.getInt(styleAttr, 0)
                        val ttcIndexAttr =
                            if (fontAttrs.hasValue(androidx.core.R.styleable.FontFamilyFont_ttcIndex)) {
                                androidx.core.R.styleable.FontFamilyFont_ttcIndex
                            } else {
                                androidx.core.R.styleable.FontFamilyFont_android_ttcIndex
                            }
                        val variationSettings =
                            fontAttrs.getString(if (fontAttrs.hasValue(androidx.core.R.styleable.FontFamilyFont_fontVariationSettings)) androidx.core.R.styleable.FontFamilyFont_fontVariationSettings else androidx.core.R.styleable.FontFamilyFont_android_fontVariationSettings)
                        // The ttc index defaults to 0. The resource id defaults to 0 when the font
                        // attribute is not a reference.
                        val ttcIndex = fontAttrs.getInt(ttcIndexAttr, 0)
                        val fontAttr =
                            if (fontAttrs.hasValue(androidx.core.R.styleable.FontFamilyFont_font)) {
                                androidx.core.R.styleable.FontFamilyFont_font
                            } else {
                                androidx.core.R.styleable.FontFamilyFont_android_font
                            }
                        val resourceId =
                            fontAttrs.getResourceId(fontAttr, 0)
                        // The same font attribute is also read as a string. This can be null when
                        // the attribute is missing.
                        val fileName =
                            fontAttrs.getString(fontAttr)
                        fontAttrs.recycle()
                        // Consumes anything nested inside <font> so the outer loop resumes at the
                        // next sibling.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipSubtree(parser)
                        }
                        fonts.add(
                            FontFileResourceEntry(
                                fileName, weight, isItalic,
                                variationSettings, ttcIndex, resourceId,
                            ),
                        )
                        // The font element is already fully consumed, so the generic skip below
                        // must not run for it.
                        continue
                    }
                    // Any child other than <font> is skipped whole, including its nested elements.
                    skipSubtree(parser)
                }
                // A file-form family with no <font> children returns null rather than an empty
                // entry.
                if (fonts.isNotEmpty()) {
                    return FontFamilyFilesResourceEntry(fonts.toTypedArray())
                }
            } else {
                skipSubtree(parser)
            }
            return null
        }

        @kotlin.jvm.JvmStatic
        fun loadBase64Arrays(
            resources: Resources,
            certsId: Int,
        ): List<List<ByteArray>> {
            // A certs id of 0 means no certificates were declared, so nothing is loaded and no
            // typed array is obtained.
            if (certsId == 0) return Collections.emptyList()
            val typedArray = resources.obtainTypedArray(certsId)
            // The finally recycles the typed array on every exit, including the empty-array return
            // and a decode failure.
            try {
                val arrayOfCerts =
                    ArrayList<List<ByteArray>>()
                if (typedArray.length() == 0) return Collections.emptyList()
                // The type of the first item decides the layout for the whole array. References
                // mean an array of string arrays, one certificate set each. Anything else means
                // certsId itself is one string array, giving a single set.
                if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                    for (i in 0 until typedArray.length()) {
                        val certId =
                            typedArray.getResourceId(i, 0)
                        // A reference entry that resolves to 0 is dropped, so the result can have
                        // fewer sets than the array has entries.
                        if (certId != 0) {
                            val certs64 = resources.getStringArray(certId)
                            val certs =
                                ArrayList<ByteArray>(certs64.size)
                            for (item in certs64) {
                                // Each string is decoded with Base64.DEFAULT. Malformed input
                                // throws IllegalArgumentException out of this method after the
                                // recycle.
                                certs.add(
                                    Base64.decode(
                                        item,
                                        Base64.DEFAULT,
                                    ),
                                )
                            }
                            arrayOfCerts.add(certs)
                        }
                    }
                } else {
                    val certs64 = resources.getStringArray(certsId)
                    val certs =
                        ArrayList<ByteArray>(certs64.size)
                    for (item in certs64) {
                        certs.add(Base64.decode(item, Base64.DEFAULT))
                    }
                    arrayOfCerts.add(certs)
                }
                return arrayOfCerts
            } finally {
                typedArray.recycle()
            }
        }

        // Folders are only counted; every other item becomes a local track.
        @kotlin.jvm.JvmStatic
        fun convertBrowserItems(audioList: ArrayList<*>): ListingResult {
            // An empty input returns an empty track list with a folder count of 0.
            var dirs = 0
            val itemList = ArrayList<Track>()
            if (audioList.isEmpty()) {
                return ListingResult(itemList, dirs)
            }
            // Unchecked cast: a list holding anything but FileItem throws ClassCastException on
            // iteration.
            @Suppress("UNCHECKED_CAST")
            for (item in (audioList as ArrayList<FileItem>)) {
                if (item.type == FileType.FOLDER) {
                    dirs++
                } else {
                    val track = Track()
                    val path = item.path
                    track.updatePath(path)
                    // An item whose trackId is empty gets the id "-1".
                    track.id = item.trackId.ifEmpty { "-1" }
                    // Every converted item gets these same fixed type and location codes and an
                    // empty remote id. Its path serves as both the path and the details.
                    track.typeCode = 20
                    track.locationType = 1
                    track.title = ApiUrls.titleFromPath(path)
                    track.remoteId = ""
                    track.applyLabel(item.name)
                    track.details = item.path
                    itemList.add(track)
                }
            }
            return ListingResult(itemList, dirs)
        }

        @kotlin.jvm.JvmStatic
        fun packFloats(val1: Float, val2: Float): Long {
            // The raw IEEE bit patterns are stored, so unpacking needs Float.fromBits rather than
            // a numeric cast.
            val v1 = val1.toBits().toLong()
            val v2 = val2.toBits().toLong()
            // val1 fills the high half and val2 the low half. The mask matters: a float with its
            // sign bit set has a negative Int pattern, and its sign-extended Long would otherwise
            // overwrite the high half.
            return (v1 shl 32) or (v2 and 0xFFFFFFFFL)
        }

        @kotlin.jvm.JvmStatic
        fun packIntPair(x: Int, y: Int): Long {
            // Example: packIntPair(3, -1) gives 0x00000003FFFFFFFF. Without the mask, y = -1 would
            // set every bit, x included.
            return (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)
        }

        // Shifts or shrinks range as if the text covered by deleted were removed.
        @kotlin.jvm.JvmStatic
        fun updateRangeAfterDelete(range: Long, deleted: Long): Long {
            // Ranges are treated as half-open [start, end) with start <= end. The result is
            // repacked with RangePacking.packRange, so its layout matches that helper.
            var start = TextRangeOps.start(range)
            var end = TextRangeOps.end(range)

            // Worked cases for range then deleted, as [start, end): [3,5) inside [2,6) collapses
            // to [2,2]; [2,8) around [3,5) shrinks to [2,6); [2,6) against [4,8) is cut to [2,4);
            // [4,8) against [2,6) becomes [2,4).
            if (TextRangeOps.start(deleted) < TextRangeOps.end(range) &&
                TextRangeOps.start(range) < TextRangeOps.end(deleted)
            ) {
                if (TextRangeOps.start(deleted) <= TextRangeOps.start(range) &&
                    TextRangeOps.end(range) <= TextRangeOps.end(deleted)
                ) {
                    start = TextRangeOps.start(deleted)
                    end = start
                } else if (TextRangeOps.start(range) <= TextRangeOps.start(deleted) &&
                    TextRangeOps.end(deleted) <= TextRangeOps.end(range)
                ) {
                    end -= TextRangeOps.end(deleted) - TextRangeOps.start(deleted)
                } else {
                    val otherStart = TextRangeOps.start(deleted)
                    if (start >= TextRangeOps.end(deleted) || otherStart > start) {
                        end = TextRangeOps.start(deleted)
                    } else {
                        start = TextRangeOps.start(deleted)
                        end -= TextRangeOps.end(deleted) - TextRangeOps.start(deleted)
                    }
                }
            } else if (end > TextRangeOps.start(deleted)) {
                start -= TextRangeOps.end(deleted) - TextRangeOps.start(deleted)
                end -= TextRangeOps.end(deleted) - TextRangeOps.start(deleted)
            }
            return RangePacking.packRange(start, end)
        }

        @kotlin.jvm.JvmStatic
        fun getCenter(size: Long): Long {
            // Halves both dimensions of the packed float size. Example: 100 by 40 gives an offset
            // of (50, 20).
            return TextHelpers.offsetOf(
                Sizes.width(size) / 2.0f,
                Sizes.height(size) / 2.0f,
            )
        }

        @kotlin.jvm.JvmStatic
        fun getVibrator(context: Context): Vibrator? {
            // API 31 and up take the default vibrator from VibratorManager. Older releases ask for
            // the vibrator service directly. A missing service returns null, which vibrateCompat
            // tolerates.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val vibratorManager = context
                    .getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                        as VibratorManager?
                return vibratorManager?.defaultVibrator
            } else {
                return context
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            }
        }

        @kotlin.jvm.JvmStatic
        fun getWordBoundaryRange(
            text: String,
            offset: Int,
            length: Int,
            includeNextWord: Boolean,
            preferEnd: Boolean,
        ): Long {
            // Empty text always gives a collapsed range at offset, whatever the flags are.
            if (length == 0) {
                return RangePacking.packRange(offset, offset)
            }
            // At either end of the text only one direction exists, so preferEnd is ignored there.
            // Throughout, includeNextWord puts the boundary first and the offset second, and
            // otherwise the offset comes first. Example: if followingBoundary(0, text) is 5, the
            // result is (5, 0) with includeNextWord and (0, 5) without it.
            if (offset == 0) {
                return if (includeNextWord) {
                    RangePacking.packRange(
                        TextHelpers.followingBoundary(0, text),
                        0,
                    )
                } else {
                    RangePacking.packRange(0, TextHelpers.followingBoundary(0, text))
                }
            }
            if (offset == length) {
                return if (includeNextWord) {
                    RangePacking.packRange(
                        TextHelpers.precedingBoundary(length, text),
                        length,
                    )
                } else {
                    RangePacking.packRange(length, TextHelpers.precedingBoundary(length, text))
                }
            }
            // preferEnd picks opposite boundaries in the two modes. With includeNextWord it takes
            // the following boundary. Without it, it takes the preceding one.
            return if (includeNextWord) {
                if (preferEnd) {
                    RangePacking.packRange(
                        TextHelpers.followingBoundary(offset, text),
                        offset,
                    )
                } else {
                    RangePacking.packRange(
                        TextHelpers.precedingBoundary(offset, text),
                        offset,
                    )
                }
            } else {
                if (preferEnd) {
                    RangePacking.packRange(
                        offset,
                        TextHelpers.precedingBoundary(offset, text),
                    )
                } else {
                    RangePacking.packRange(
                        offset,
                        TextHelpers.followingBoundary(offset, text),
                    )
                }
            }
        }

        @kotlin.jvm.JvmStatic
        fun checkLineLimits(minLines: Int, maxLines: Int) {
            // Both checks throw IllegalArgumentException. Example: minLines 0 fails the first, and
            // minLines 3 with maxLines 2 fails the second.
            require(minLines > 0 && maxLines > 0) {
                "both minLines $minLines and " +
                    "maxLines $maxLines must be greater than zero"
            }
            require(minLines <= maxLines) {
                "minLines $minLines must be less than or equal to maxLines $maxLines"
            }
        }

        @kotlin.jvm.JvmStatic
        fun shareTrack(track: Track): Boolean {
            // Returns true only after the chooser has started. It returns false when no live main
            // activity exists, when the track is blocked (after a toast), or when starting the
            // chooser throws.
            val currentActivity = BaseApplication.mainActivity
            var shared = false
            if (currentActivity != null &&
                !currentActivity.isDestroyed && !currentActivity.isFinishing
            ) {
                if (track.isBlocked()) {
                    ToastUtils.instance.showUnavailable()
                    return false
                }

                var link = ""
                // The title is built only in restricted mode or for tracks that are not online
                // videos. An empty title makes the subject and message below fall back to generic
                // strings.
                val title =
                    if (PermissionFlags.restrictedMode || !track.isOnlineVideo()) {
                        ApiUrls.formatTitle(
                            track.title,
                            track.artist,
                            track.remoteId,
                        )
                    } else {
                        ""
                    }

                // The counter key prefix depends on the content type: "m" tracks are counted as
                // movie shares. Counting and the analytics event below happen before the launch,
                // so they are recorded even when it fails.
                AppSettings.countShare(
                    track,
                    if (track.contentType == "m") "movies_shares_"
                    else "shares_",
                )

                val shareData = ApiUrls.shareInfo(track)
                if (shareData != null) {
                    Analytics.logEvent(
                        "share_track",
                        arrayOf("share_track_info", shareData),
                    )
                }

                val intent = Intent(Intent.ACTION_SEND)
                // Local files are sent as a stream of any MIME type. Other tracks are shared as
                // plain text only.
                if (track.isLocalFile()) {
                    val context: Context? = BaseApplication.mainActivity
                    if (context != null) {
                        StrictMode.setVmPolicy(
                            StrictMode.VmPolicy.Builder().build(),
                        )
                        intent.setType("*/*")
                        val filePath = track.path
                        var contentUri: Uri? = null
                        val cr = context.contentResolver
                        // Looks up the media store row whose DATA column equals the file path.
                        // Only the first matching row is used.
                        val selection = "${MediaStore.Audio.Media.DATA} = ?"
                        val selectionArgs = arrayOf(filePath)
                        val projection = arrayOf(MediaStore.Audio.Media._ID)
                        val audioUri =
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        // Prefer the media store entry of the file; fall back to a file URI.
                        cr.query(
                            audioUri,
                            projection,
                            selection,
                            selectionArgs,
                            null,
                        )?.use { cursor ->
                            val idIndex = cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID)
                            // A missing _ID column or an empty cursor leaves contentUri null, so
                            // the file URI fallback is used.
                            if (idIndex >= 0 && cursor.moveToFirst()) {
                                contentUri = ContentUris.withAppendedId(
                                    audioUri,
                                    cursor.getLong(idIndex),
                                )
                            }
                        }
                        if (contentUri == null) {
                            contentUri = Uri.fromFile(
                                File(filePath),
                            )
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    }
                } else {
                    intent.setType("text/plain")
                }

                val appTitle =
                    currentActivity.getString(R.string.application_title)

                // The subject is "app title: track title", or just the app title when the title is
                // blank.
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    if (!StringUtils.isBlank(title)) "$appTitle: $title" else appTitle,
                )
                // For anything other than an online video, the text starts with
                // ShareLinks.defaultLink and a space. Online videos get no leading link.
                if (!track.isOnlineVideo()) {
                    link = (
                        if (track.isOnlineVideo()) {
                            "https://www.share.example/play/yt/${track.path}"
                        } else {
                            ShareLinks.defaultLink
                        }
                        ) + " "
                }

                val message = if (!StringUtils.isBlank(title)) {
                    String.format(
                        currentActivity.getString(R.string.share_come_and_join),
                        title,
                    )
                } else {
                    currentActivity.getString(R.string.share_listening_free_music)
                }
                // The app link is read when sharing. The text becomes the leading link, the
                // message, a space and the app link.
                val appLink = Links.appLink.value

                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "$link$message $appLink",
                )

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The read grant lets the receiving app open the content URI placed in
                // EXTRA_STREAM.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // In restricted mode, online videos have their subject replaced by the share
                // message and their text replaced by the default link alone. This overrides the
                // extras set above.
                if (PermissionFlags.restrictedMode && track.isOnlineVideo()) {
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        if (!StringUtils.isBlank(title)) {
                            String.format(
                                currentActivity.getString(
                                    R.string.share_come_and_join,
                                ),
                                title,
                            )
                        } else {
                            currentActivity.getString(
                                R.string.share_listening_free_music,
                            )
                        },
                    )
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        ShareLinks.defaultLink,
                    )
                }

                try {
                    currentActivity.startActivity(
                        Intent.createChooser(
                            intent,
                            currentActivity.getString(R.string.share_via),
                        ),
                    )
                    shared = true
                } catch (e: Exception) {
                    // Any failure to start the chooser, such as no app to handle it, shows the
                    // error toast and leaves shared false.
                    ToastUtils.show(ToastUtils.instance, R.string.error)
                }
            }

            return shared
        }

        @kotlin.jvm.JvmStatic
        fun vibrateIfActive(current: BaseApplication?) {
            // Does nothing when there is no application object or when the relevant activity is
            // destroyed or finishing. Otherwise it vibrates for 50 ms.
            if (current == null) {
                return
            }
            val target: Any = current
            // Checks whether the object itself is an Activity. If it is not, the check falls back
            // to its base context.
            if (target is Activity) {
                if (target.isDestroyed || target.isFinishing) {
                    return
                }
            } else {
                val ctx = current.baseContext
                if (ctx is Activity &&
                    (ctx.isDestroyed || ctx.isFinishing)
                ) {
                    return
                }
            }
            val vibrator = getVibrator(current)
            vibrateCompat(vibrator, 50L)
        }

        @kotlin.jvm.JvmStatic
        fun isSameValue(a: Int, b: Int): Boolean {
            return a == b
        }

        @kotlin.jvm.JvmStatic
        fun toJavaLocale(locale: androidx.compose.ui.text.intl.Locale): Locale {
            // Unwraps the Compose locale into the java.util.Locale it holds.
            return locale.platformLocale
        }

        @kotlin.jvm.JvmStatic
        fun createDerivedState(calculation: () -> Any?): State<Any?> {
            // The state recomputes when the states read inside calculation change. Under
            // structural equality, a recomputed value equal (==) to the previous one does not
            // notify readers.
            return derivedStateOf(structuralEqualityPolicy(), calculation)
        }

        // The values are provided to the content through the composer's provider groups.
        @kotlin.jvm.JvmStatic
        @OptIn(InternalComposeApi::class)
        fun provideValues(
            values: Array<ProvidedValue<*>>,
            content: (Composer, Int) -> Unit,
            composer: Composer?,
            changed: Int,
        ) {
            // composer!! throws if no composer is passed. The group key is a fixed constant, so
            // the restart group stays identifiable across compositions.
            val restartComposer = composer!!.startRestartGroup(-1390796515)
            restartComposer.startProviders(values)
            // The content gets its slice of the change bits. Example: changed 80 shifts to 10, and
            // 10 and 14 is 10.
            content(
                restartComposer,
                changed.shr(3)
                    .and(14),
            )
            restartComposer.endProviders()
            // endRestartGroup returns null when no recomposition scope is needed. Otherwise the
            // scope re-enters this method with the same values and content and with bit 0 of
            // changed set.
            val tree = restartComposer.endRestartGroup()
            tree?.updateScope { c, _ -> provideValues(values, content, c, changed or 1) }
        }

        // Stores the value and applies the block only when inserting or when the value changed.
        @kotlin.jvm.JvmStatic
        fun updateIfChanged(
            composer: Composer,
            value: Any?,
            block: (Any?, Any?) -> Unit,
        ) {
            // An insert always stores and applies the value. Otherwise the stored value is
            // compared with equals, so an equal new value skips both steps. The block is recorded
            // through composer.apply to run against the current node with the value, not run
            // immediately.
            if (composer.inserting || composer.rememberedValue() != value) {
                composer.updateRememberedValue(value)
                composer.apply(value, block)
            }
        }

        @kotlin.jvm.JvmStatic
        fun createParagraphMeasurer(
            style: TextStyle,
            fontFamilyResolver: FontFamily.Resolver,
            density: Density,
            text: String,
            spanStyles: List<AnnotatedString.Range<SpanStyle>>,
            placeholders: List<AnnotatedString.Range<Placeholder>>,
        ): ParagraphIntrinsics {
            // Only reorders the arguments into the ParagraphIntrinsics constructor.
            return ParagraphIntrinsics(text, style, spanStyles, placeholders, density, fontFamilyResolver)
        }

        @kotlin.jvm.JvmStatic
        fun createBoringLayout(
            text: CharSequence,
            paint: TextPaint,
            width: Int,
            metrics: BoringLayout.Metrics?,
            alignment: Layout.Alignment,
            includePadding: Boolean,
            useFallbackLineSpacing: Boolean,
            ellipsize: TextUtils.TruncateAt?,
            ellipsizedWidth: Int,
        ): BoringLayout {
            // Negative widths throw IllegalArgumentException before any layout is built.
            require(width >= 0)
            require(ellipsizedWidth >= 0)
            // Line spacing is fixed at multiplier 1 and extra 0. useFallbackLineSpacing reaches
            // the layout only on API 33 and up and is ignored on older releases.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BoringLayout(
                    text, paint, width, alignment, 1.0f, 0.0f, metrics,
                    includePadding, ellipsize, ellipsizedWidth, useFallbackLineSpacing,
                )
            } else {
                BoringLayout(
                    text, paint, width, alignment, 1.0f, 0.0f, metrics,
                    includePadding, ellipsize, ellipsizedWidth,
                )
            }
        }

        // Spans that change metrics are measured piece by piece with their own paint state.
        @kotlin.jvm.JvmStatic
        fun measureTextBounds(
            paint: TextPaint,
            text: CharSequence,
            start: Int,
            end: Int,
        ): Rect {
            // Starting the search at start - 1 also catches a metric-affecting span that begins
            // exactly at start. If no such span changes inside the range, the plain single-paint
            // measurement below is used.
            if (text is Spanned &&
                text.nextSpanTransition(start - 1, end, MetricAffectingSpan::class.java) != end
            ) {
                val bounds = Rect()
                val spanBounds = Rect()
                val spanPaint = TextPaint()
                var index = start
                // Each pass measures one run between span transitions with a fresh copy of paint,
                // updated by every non-empty span covering the run. Widths add up into right, left
                // stays 0, and top and bottom take the extremes. Since the rect starts at zero,
                // top is never above 0 and bottom never below 0. Example: runs of width 30 and 20
                // with tops -10 and -14 and bottoms 3 and 2 give (0, -14, 50, 3).
                while (index < end) {
                    val next = text.nextSpanTransition(index, end, MetricAffectingSpan::class.java)
                    val spans = text.getSpans(index, next, MetricAffectingSpan::class.java)
                    spanPaint.set(paint)
                    for (span in spans) {
                        if (text.getSpanStart(span) != text.getSpanEnd(span)) {
                            span.updateMeasureState(spanPaint)
                        }
                    }
                    // From API 29, getTextBounds accepts the CharSequence directly. Earlier
                    // releases need a String copy.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        spanPaint.getTextBounds(text, index, next, spanBounds)
                    } else {
                        spanPaint.getTextBounds(text.toString(), index, next, spanBounds)
                    }
                    bounds.right += spanBounds.width()
                    bounds.top = Math.min(bounds.top, spanBounds.top)
                    bounds.bottom = Math.max(bounds.bottom, spanBounds.bottom)
                    index = next
                }
                return bounds
            }
            val bounds = Rect()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                paint.getTextBounds(text, start, end, bounds)
            } else {
                paint.getTextBounds(text.toString(), start, end, bounds)
            }
            return bounds
        }
    }

    /**
     * Subclasses supply these suspend operations. Each result is returned untyped as Any?.
     */
    abstract suspend fun fetchStatus(): Any?

    abstract suspend fun register(uri: Uri): Any?

    abstract suspend fun registerWithEvent(
        uri: Uri,
        event: InputEvent?,
    ): Any?

    override fun handleEvent() {}
    /**
     * Both ViewCallback handlers are empty, so a subclass that does not override them ignores
     * these callbacks.
     */
    override fun handleView(view: View) {}
}
