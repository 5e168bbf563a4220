/*
 * Wraps one helper object in impl and tags it with an integer kind, so a single class can act as a
 * menu, insets, web-message, accessibility, font, parcel, cache-file and media-result callback.
 * Each constructor picks the helper from the kind and, for several kinds, from the running API
 * level. Each method then casts impl to the type it expects, so a method called on the wrong kind
 * fails with a ClassCastException. The font methods choose a file through findBestMatch, with this
 * class as the weight and italic reader, and load it through a temporary file. The cache-file
 * methods build a cleaned file name and copy a stream into a fixed cache sub-directory.
 */
package app.compat

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.graphics.Typeface
import android.media.browse.MediaBrowser
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.SystemClock
import android.service.media.MediaBrowserService
import android.util.SparseArray
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.webkit.WebView

import androidx.appcompat.app.AppCompatDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.media.AudioAttributesCompat
import android.view.GestureDetector
import androidx.viewpager2.widget.ViewPager2
import androidx.webkit.WebViewCompat

import app.view.ViewInsetsHelper

import appsupport.ContentInfoBase
import appsupport.ToolbarActionHost

import app.wrappers.DelegatingHolder

import boundary.BoundaryCast

import com.google.common.base.Objects

import androidx.collection.ArrayMap

import androidx.core.provider.FontsContractCompat

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry

import android.view.inputmethod.InputContentInfo

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationHandler
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import menu.CascadingPopup
import menu.HoverOpenTask
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.MenuBuilder
import menu.OverflowPresenter
import menu.ShownMenu
import androidx.appcompat.view.menu.SubMenuBuilder

import androidx.webkit.WebMessageCompat

import netcache.CacheDirProvider

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.json.JSONException

import pager.PagerCommands

import androidx.webkit.internal.WebMessagePortImpl

import provider.ProviderHelper

import storage.FileHelper

import text.Strings

import typeface.FontStyleReader
import typeface.TypefaceCache

import units.PackedUnit
import units.UnitType

import viewcompat.ContentSource
import viewcompat.InsetsControllerApi30
import viewcompat.InsetsControllerLegacy
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import viewcompat.ViewFits

import webfeature.Features
import webfeature.PeerCreator
import androidx.webkit.JavaScriptReplyProxy

import androidx.core.provider.FontRequest
import androidx.appcompat.widget.MenuItemHoverListener
import widget.StateListener
import widget.ValueListener

/**
 * Holds one of several helper objects in [impl]; [kind] tells which one it is.
 */
open class CompatDelegate : MenuBuilder.Callback, MenuItemHoverListener, MenuPresenter.Callback, ValueListener, StateListener, OnApplyWindowInsetsListener, FontStyleReader, ContentSource, AccessibilityViewCommand, WebMessageListenerBoundaryInterface {
    /**
     * Every constructor sets this tag, and it decides what impl holds; after construction only
     * toString, start and stop read it again.
     */
    @JvmField
    var kind = 0

    /**
     * Methods cast this without checks, so its runtime type must match the kind the caller built.
     */
    @JvmField
    var impl: Any? = null

    /**
     * Delegates to the two-int constructor, giving kind 10 with a SparseArray of initial capacity
     * 10.
     */
    constructor(): this(10, 10)

    constructor(size: Int, kind: Int) {
        this.kind = kind
        this.impl = when(kind) {
            // Only kind 10 uses size as a capacity; any other kind stores it as the starting value
            // of an AtomicInteger, e.g. (5, 3) gives an AtomicInteger holding 5.
            10 -> SparseArray<Any>(size)
            else -> AtomicInteger(size)
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kinds not listed here get an empty ArrayDeque, so an unknown kind still builds without
        // error.
        this.impl = when(kind) {
            // Kind 11 is the map that getStore returns.
            11 -> ArrayMap<Any, Any>()
            // Parcel.obtain hands out a parcel that writeByte, writeFloat and writeUnitValue
            // append to.
            12 -> Parcel.obtain()
            // Kind 16 is the map that createFromFamily fills with font families keyed by native
            // typeface handle.
            16 -> ConcurrentHashMap<Any, Any>()
            24 -> {
                // The same holder, kind 18, on every release.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) DelegatingHolder(18)
                    else DelegatingHolder(18)
            }
            26 -> HashMap<Any, Any>()
            else -> ArrayDeque<Any>()
        }
    }

    constructor(impl: Any?, kind: Int) {
        this.kind = kind
        this.impl = impl
    }

    /**
     * Kind 17 wraps a platform ContentInfo, which getSource, getFlags, getClip, getContentInfo and
     * toString read.
     */
    constructor(contentInfo: ContentInfo) {
        kind = 17
        this.impl = contentInfo
    }

    constructor(view: View, kind: Int) {
        this.kind = kind
        this.impl = when (kind) {
            19 -> {
                // From API 30 the controller receives the view both in its constructor and through
                // its view field; below that the legacy controller takes only the view.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) InsetsControllerApi30(view).also { it.view = view }
                    else InsetsControllerLegacy(view)
            }
            // Kind 27 holds the view's overlay rather than a helper built around the view.
            27 -> view.overlay
            else -> {
                // Every other kind gets a ViewInsetsHelper from API 30 and a DelegatingHolder
                // wrapping the view below it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ViewInsetsHelper(view).also { it.view = view }
                    else DelegatingHolder(view)
            }
        }
    }

    constructor(insetsController: WindowInsetsController) {
        kind = 19
        // The view is null here, so the controller set on this line is the only thing the helper
        // is given.
        this.impl = InsetsControllerApi30(null as View?).also { it.controller = insetsController }
    }

    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
        kind = 21
        // InputContentInfo from API 25 upward; ContentInfoBase below it.
        this.impl = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            true -> InputContentInfo(contentUri, description, linkUri)
            else -> ContentInfoBase(contentUri, description, linkUri, 11)
        }
    }

    constructor(appContext: Context, entry: GestureDetector.OnGestureListener) {
        kind = 18
        this.impl = DelegatingHolder(appContext, entry)
    }

    /**
     * The int argument is dropped, so this behaves exactly like the two-argument form.
     */
    constructor(appContext: Context, entry: GestureDetector.OnGestureListener, ignored: Int) : this(appContext, entry)

    constructor(unused: Any?) {
        kind = 23
        // createFontRequest later casts impl to the shared helper type that both of these versions
        // implement.
        this.impl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28()
            else DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API19()
    }

    /**
     * This accessor and the three that follow work only for kind 17; with any other impl the cast
     * fails.
     */
    final override fun getSource(): Int {
        return (impl as ContentInfo).source
    }

    final override fun getFlags(): Int {
        return (impl as ContentInfo).flags
    }

    final override fun getClip(): ClipData {
        return (impl as ContentInfo).clip
    }

    final override fun getContentInfo(): ContentInfo {
        return impl as ContentInfo
    }

    /**
     * Kind 17 prints the wrapped ContentInfo inside ContentInfoCompat braces; every other kind
     * keeps the default Object form.
     */
    final override fun toString(): String {
        return when(kind) {
            17 -> "ContentInfoCompat{" + (impl as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    /**
     * Reports a single feature, the web message listener, to the boundary layer that calls
     * onPostMessage.
     */
    final override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER")
    }

    @Throws(JSONException::class)
    final override fun onPostMessage(
        view: WebView,
        message: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler
    ) {
        // The message and the reply proxy arrive as raw invocation handlers and must be cast to
        // boundary interfaces before use; each message port is wrapped in a WebMessagePortImpl.
        val webMessage = BoundaryCast.castTo(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface
        val portAdapters = webMessage.ports.map { WebMessagePortImpl(it) }.toTypedArray()

        val data = when {
            // With payload support, type 0 gives a string message and type 1 an array-buffer
            // message. Any other type leaves data null, and the listener is then never called.
            // Without payload support the older string data is used.
            Features.messagePayload.isSupported() -> {
                val payload = BoundaryCast.castTo(WebMessagePayloadBoundaryInterface::class.java, webMessage.messagePayload) as WebMessagePayloadBoundaryInterface
                when(payload.type) {
                    0 -> WebMessageCompat(payload.asString, portAdapters)
                    1 -> WebMessageCompat(payload.asArrayBuffer, portAdapters)
                    else -> null
                }
            }
            else -> WebMessageCompat(webMessage.data, portAdapters)
        }
        if (data != null) {
            val proxy: IsomorphicObjectBoundaryInterface = BoundaryCast.castTo(JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
            // getOrCreatePeer returns the proxy's peer and uses PeerCreator to build one when none
            // exists yet. impl must be a WebViewCompat.WebMessageListener.
            val peer = proxy.getOrCreatePeer(PeerCreator(proxy, 0)) as JavaScriptReplyProxy
            (impl as WebViewCompat.WebMessageListener).onPostMessage(view, data, sourceOrigin, isMainFrame, peer)
        }
    }

    /**
     * Moves one page forward with smooth scrolling, e.g. from page 2 to page 3. The page number is
     * read from the view that is passed in, but the move is made on the pager held by the
     * PagerCommands in impl.
     */
    final override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val pager = view as ViewPager2
        val commands = impl as PagerCommands
        val item = pager.currentItem + 1
        val viewPager = commands.viewPager
        // Nothing is called unless user input is enabled, yet true is returned either way.
        if(viewPager.isUserInputEnabled) viewPager.setCurrentItem(item, true)
        return true
    }

    /**
     * impl must be the CoordinatorLayout itself. If the new insets equal its lastWindowInsets,
     * compared null-safely, the method does no work.
     */
    final override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val coordinator = impl as CoordinatorLayout
        var index = 0
        if(!Objects.equal(coordinator.lastWindowInsets, insets)) {
            val hasTopInset = insets.systemWindowInsetTop > 0
            // Drawing is skipped only when there is no top inset and no background; for example, a
            // top inset of 24 keeps drawing on.
            coordinator.setWillNotDraw(!hasTopInset && coordinator.background == null)
            var insetsImpl = insets
            if(!insetsImpl.isConsumed()) {
                coordinator.apply {
                    // Children that fit system windows and have a behavior are offered the insets
                    // in child order, and each receives what the previous behavior returned. The
                    // loop stops at the first consumed result, so later children see nothing.
                    while (index < this.childCount) {
                        val child = this.getChildAt(index)
                        if(ViewFits.fitsSystemWindows(child)
                            && (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null
                            && (child.layoutParams as CoordinatorLayout.LayoutParams).behavior!!.onApplyWindowInsets(this, child, insetsImpl).also { insetsImpl = it }.isConsumed()
                        ) break
                        ++index
                    }
                }
            }
            // Layout is requested whenever the insets changed, even when they arrived already
            // consumed.
            coordinator.requestLayout()
        }
        // The original insets are returned, not the result produced by the behaviors.
        return insets
    }

    final override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = impl as CascadingPopup
        // A null token clears every pending callback on the popup's handler, so an earlier hover
        // task is dropped before the new one is posted.
        popup.handler.removeCallbacksAndMessages(null)

        val count = popup.shownMenus.size
        var index = 0
        // Linear search, by identity, for the shown menu whose menu is the hovered one; index ends
        // at -1 when nothing matches.
        while(true) {
            if(index >= count) {
                index = -1
                break
            }
            if((popup.shownMenus[index] as ShownMenu).menu === menu) break
            ++index
        }
        if(index == -1) return
        // The entry after the match is handed on, e.g. index 2 for a match at 1, or null when the
        // hovered menu is the last one shown.
        ++index
        // The task is posted 200 ms ahead with the menu as its token, so onItemHoverExit can
        // cancel it using that same menu.
        HoverOpenTask(
            this,
            if(index < (impl as CascadingPopup).shownMenus.size) (impl as CascadingPopup).shownMenus[index] as ShownMenu else null,
            item,
            menu,
            0
        ).apply {
            (impl as CascadingPopup).handler.postAtTime(this, menu, SystemClock.uptimeMillis() + 200L)
        }
    }

    /**
     * Cancels only callbacks posted with this menu as the token, such as a pending hover task.
     */
    final override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (impl as CascadingPopup).apply { handler.removeCallbacksAndMessages(menu) }
    }

    final override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        (impl as OverflowPresenter).apply {
            // When subMenu is the presenter's own menu, nothing is recorded and false is returned.
            if(subMenu !== this.presentedMenu) {
                // Before forwarding, the presenter records the id of the item that owns the
                // sub-menu.
                openSubMenuId = (subMenu as SubMenuBuilder).item.itemId
                // With no callback to forward to, the sub-menu is not opened.
                return callback?.onOpenSubMenu(subMenu) ?: false
            }
        }; return false
    }

    /**
     * impl must be a ToolbarActionHost. While the overflow menu shows, the window callback is only
     * told that the action-bar panel closed. Otherwise it is told the panel opened, but only if
     * onPreparePanel for the options panel returns true.
     */
    final override fun onMenuModeChange(menu: MenuBuilder) {
        val host = (impl as ToolbarActionHost)

        if (host.decor.isOverflowMenuShowing()) {
            host.windowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
            return
        }
        if(host.windowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            host.windowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
        }
    }

    final override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        return false
    }

    /**
     * A sub-menu closes its root menu first; then the presenter's callback, if there is one, is
     * told about the menu passed in.
     */
    final override fun onCloseMenu(menu: MenuBuilder, allMenusClosing: Boolean) {
        if(menu is SubMenuBuilder) menu.rootMenu.close(false)
        (impl as OverflowPresenter).apply { callback?.onCloseMenu(menu, allMenusClosing) }
    }

    override fun onStateChanged(state: Int) {
    }

    override fun onValueChanged(value: Int) {
    }

    /**
     * impl must be an emoji config helper (kind 23). The request carries the provider's authority
     * and package, a fixed query string and one certificate set made of the package's signing
     * signatures as byte arrays. A missing package throws NameNotFoundException.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun createFontRequest(info: ProviderInfo, manager: PackageManager): FontRequest {
        val helper = (impl as DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper)
        val authority = info.authority
        val packageName = info.packageName

        return FontRequest(
            authority,
            packageName,
            "emojicompat-emoji-font",
            Collections.singletonList(
                helper.getSigningSignatures(manager, packageName).map { it.toByteArray() }
            ),
        )
    }

    /**
     * This and isItalic read FontsContractCompat.FontInfo values when findBestFont passes a
     * wrapper around this object as the reader.
     */
    final override fun getWeight(font: Any): Int {
        return (font as FontsContractCompat.FontInfo).weight
    }

    final override fun isItalic(font: Any): Boolean {
        return (font as FontsContractCompat.FontInfo).isItalic
    }

    /**
     * Picks the family entry closest to style, loads it and caches it under a key built from
     * resources, id, file name and style. impl must be the ConcurrentHashMap of kind 16. A family
     * with no entries returns null.
     */
    open fun createFromFamily(context: Context, fontFamily: FontFamilyFilesResourceEntry, resources: Resources, style: Int): Typeface? {
        val extractor = DelegatingHolder(this, 9)
        val entry = findBestMatch(fontFamily.entries, style, extractor) as FontFileResourceEntry? ?: return null
        val resourceId = entry.resourceId
        val fileName = entry.fileName
        val typeface: Typeface? = TypefaceCache.impl.createFromResource(context, resources, resourceId, fileName, style)
        typeface?.let {
            TypefaceCache.cache.put(TypefaceCache.createKey(resources, resourceId, fileName, 0, style), it)
        }

        // The family is remembered under the typeface's native handle
        var nativeInstance = 0L
        if(typeface != null) {
            try {
                // The handle is read from the private native_instance field by reflection; if the
                // field is missing or cannot be accessed, the handle stays 0.
                Typeface::class.java.getDeclaredField("native_instance").apply {
                    isAccessible = true
                    (get(typeface) as Number).also { l -> nativeInstance = l.toLong() }
                }
            } catch (e: NoSuchFieldException) {
                nativeInstance = 0L
            } catch (e: IllegalAccessException) {
                nativeInstance = 0L
            }
        }

        // The family is recorded only for a non-zero handle, and the typeface is returned even
        // when the handle could not be read.
        if(nativeInstance != 0L) {
            (impl as ConcurrentHashMap<Any, Any>).put(
                nativeInstance, fontFamily
            )
        }
        return typeface
    }

    open fun createFromFonts(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? {
        var stream: InputStream? = null
        // An empty array returns null before any stream is opened. Otherwise the best font's URI
        // is read through createFromStream; an IOException gives null, and the stream is closed in
        // every case.
        if(fonts.size < 1) return null
        val font = findBestFont(style, fonts)
        try {
            stream = context.contentResolver.openInputStream(font!!.uri)
            return createFromStream(context, stream)
        } catch (e: IOException) {
            return null
        } finally {
            FileHelper.closeQuietly(stream)
        }
    }

    open fun createFromStream(context: Context, stream: InputStream?): Typeface? {
        // The stream is copied into a temp file, which is loaded and then deleted in finally. The
        // result is null when no temp file could be made, when the copy reports failure, or when
        // loading throws a RuntimeException.
        return FileHelper.getTempFile(context)?.run {
            try {
                if (FileHelper.copyStream(stream, this)) {
                    Typeface.createFromFile(this.path)
                } else null
            } catch (e: RuntimeException) {
                null
            } finally {
                delete()
            }
        }
    }

    open fun createFromResource(context: Context, resources: Resources?, id: Int, cache_file_path: String?, style: Int): Typeface? {
        // Follows the same temp-file steps as createFromStream, but the bytes come from the raw
        // resource with this id.
        return FileHelper.getTempFile(context)?.run {
            try {
                if (FileHelper.copyResource(this, resources, id)) {
                    Typeface.createFromFile(this.path)
                } else null
            } catch (e: RuntimeException) {
                null
            } finally {
                delete()
            }
        }
    }

    /**
     * impl must be the Parcel of kind 12.
     */
    fun writeByte(value: Byte) { (impl as Parcel).writeByte(value) }

    fun writeFloat(value: Float) { (impl as Parcel).writeFloat(value) }

    /**
     * Writes one tag byte: 0, 1 or 2 for the three listed type constants and 0 for any other type.
     * A float follows whenever the type is not the first constant, so after a tag of 0 a float
     * appears only for unlisted types.
     */
    fun writeUnitValue(packedValue: Long) {
        val type = PackedUnit.rawType(packedValue)
        writeByte(when {
            UnitType.equal(type, 0L)          -> 0
            UnitType.equal(type, 4294967296L) -> 1
            UnitType.equal(type, 8589934592L) -> 2
            else                              -> 0
        }.toByte())

        if(!UnitType.equal(PackedUnit.rawType(packedValue), 0L)) {
            writeFloat(PackedUnit.value(packedValue))
        }
    }

    open fun findBestFont(style: Int, fonts: Array<FontsContractCompat.FontInfo>): FontsContractCompat.FontInfo? {
        // A kind 15 wrapper around this object makes findBestMatch read weight and italic through
        // getWeight and isItalic.
        return findBestMatch(fonts, style, CompatDelegate(this, 15)) as FontsContractCompat.FontInfo?
    }

    /**
     * Works only for kind 11.
     */
    fun getStore(): ArrayMap<Any, Any> { return (impl as ArrayMap<Any, Any>) }

    /**
     * kind 13 holds a DelegatingHolder; every other kind must hold a ProviderHelper.
     */
    fun start() {
        when(kind) {
            13 -> (impl as DelegatingHolder).start()
            else -> (impl as ProviderHelper).start()
        }
    }

    /**
     * Mirrors start: kind 13 stops the DelegatingHolder, and every other kind stops the
     * ProviderHelper.
     */
    fun stop() {
        when(kind) {
            13 -> (impl as DelegatingHolder).stop()
            else -> (impl as ProviderHelper).stop()
        }
    }

    /**
     * impl must be a CacheDirProvider. A plain file sitting at the sub-directory's path is deleted
     * first, then the directory is created if it is missing.
     */
    fun getCacheDirectory(): File {
        return File((impl as CacheDirProvider).context.cacheDir, "lottie_network_cache").apply {
            if (this.isFile) this.delete()
            if (!this.exists()) this.mkdirs()
        }
    }

    /**
     * impl must be a MediaBrowserService.Result. Each Parcel in a list is rewound, read as a
     * MediaItem and recycled, and then the whole list is sent. A single Parcel is handled the same
     * way; anything else, null included, sends null. Callers must not reuse the Parcels
     * afterwards.
     */
    fun deliverResult(result: Any?) {
        if (result is List<*>) {
            val target = (impl as MediaBrowserService.Result<Any?>)
            val mediaItems = ArrayList<MediaBrowser.MediaItem>(result.size)
            for (parcel in result as List<Parcel>) {
                parcel.setDataPosition(0)
                mediaItems.add(MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel))
                parcel.recycle()
            }
            target.sendResult(mediaItems)
        }
        else when(result) {
            is Parcel -> result.run {
                setDataPosition(0)
                (impl as MediaBrowserService.Result<Any?>).sendResult(
                    MediaBrowser.MediaItem.CREATOR.createFromParcel(this)
                )
                recycle()
            }
            else -> (impl as MediaBrowserService.Result<Any?>).sendResult(null)
        }
    }

    @Throws(IOException::class)
    fun writeTempFile(cacheKey: String, stream: InputStream, cacheType: CacheFileKind): File {
        val file = File(getCacheDirectory(), cacheFileName(cacheKey, cacheType, true))

        try {
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(1024)
                var read: Int
                while (stream.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        } finally {
            stream.close()
        }
        return file
    }

    companion object {
        @JvmStatic
        fun cacheFileName(cacheKey: String, cacheType: CacheFileKind, isTemp: Boolean): String {
            val extension = cacheType.extension
            val name = when (isTemp) {
                true -> ".temp" + extension
                else -> extension
            }

            // Only word characters are kept
            val cleanedUrl = cacheKey.replace("\\W+".toRegex(), "")

            // Keys longer than the room left are replaced by their MD5 hex digest
            val maxLength = 242 - name.length
            // Example: a 5-character extension with isTemp gives a name of 10 characters, so
            // maxLength is 232. A 300-character cleaned key becomes 32 hex characters, while a key
            // of 232 characters or fewer is kept. A key such as a/b-c cleans to abc.
            val safeUrl = if (cleanedUrl.length > maxLength) {
                try {
                    val digest = MessageDigest.getInstance("MD5")
                    val hashedBytes = digest.digest(cleanedUrl.toByteArray())
                    with(StringBuilder()) {
                        for (i in hashedBytes.indices) {
                            append(java.lang.String.format("%02x", hashedBytes[i]))
                        }
                        toString()
                    }
                } catch (e: NoSuchAlgorithmException) {
                    // Without MD5, the key is cut to maxLength characters instead.
                    cleanedUrl.substring(0, maxLength)
                }
            } else {
                cleanedUrl
            }
            return Strings.concat("lottie_cache_", safeUrl, name)
        }

        @JvmStatic
        fun findBestMatch(fonts: Array<out Any>, style: Int, reader: FontStyleReader): Any? {
            // Style bit 1 raises the target weight from 400 to 700, and bit 2 asks for italic.
            val targetWeight = if ((style and 1) == 0) 400 else 700
            val italic = (style and 2) != 0
            var best: Any? = null
            var bestScore = Int.MAX_VALUE

            for (font in fonts) {
                // The score is twice the weight distance plus 1 for an italic mismatch. For
                // example, style 3 wants 700 italic, so a 600 upright font scores 201 and a 700
                // italic font scores 0. Ties keep the earlier font, and an empty array returns
                // null.
                val score =
                    kotlin.math.abs(reader.getWeight(font) - targetWeight) * 2 + if (reader.isItalic(font) == italic) 0 else 1
                if (best == null || bestScore > score) {
                    best = font
                    bestScore = score
                }
            }
            return best
        }
    }
}
