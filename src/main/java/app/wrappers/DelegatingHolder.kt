/*
 * Wraps one delegate object, whose type is fixed by an integer kind, and exposes it through many
 * unrelated interfaces: protobuf field writing to a CodedOutputStream, reading values back from a
 * Base64-encoded Parcel, audio attribute building, menu and toolbar callbacks, accessibility
 * commands, billing and profile-install results, and keyboard and focus helpers. Each method casts
 * delegate to the type it needs, so the holder must be built through the constructor that stores
 * that type. A mismatch shows up as ClassCastException on the call. Secondary constructors set the
 * kind themselves, while the kind-only constructor creates a fresh delegate. perform,
 * onMenuChanged and onMenuItemClick also branch on kind.
 */
package app.wrappers

import actionbar.ActionBarItemListener
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.graphics.drawable.Animatable
import android.media.AudioAttributes
import android.os.Build
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import android.util.Log
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.accessibility.AccessibilityViewCommand
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.protobuf.MessageLite
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.viewpager2.widget.ViewPager2
import atradio.app.R
import audio.AudioAttributesBuilder
import com.android.billingclient.api.ProxyBillingActivity
import com.at.components.options.Options
import com.google.android.gms.internal.play_billing.zzb
import common.CoroutineDispatchers
import common.UnitPacking
import androidx.emoji2.text.EmojiCompat
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry
import installer.InstallResultCallback
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import offline.AddToLastPlaylistTask
import offline.AddToPlaylistTask
import app.offline.OfflineListAdapter
import offline.OfflineMenuClick
import offline.PlayNextTask
import pager.PagerCommands
import app.playback.tasks.QueueAndLikes
import app.playback.tasks.PlaybackController
import analytics.Analytics
import sheets.BottomSheetUtils
import typeface.FontStyleReader
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import toolbars.MenuCallbacks
import toolbars.ToolbarItemHandler
import app.ui.listeners.ToastUtils
import units.UnitTypes
import units.UnitValues
import variants.ApiVariant
import viewsupport.ClearCallback
import androidx.core.view.ContentInfoCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.MenuProvider
import app.view.ViewTask
import widgets.PopupMenuListenerHolder
import androidx.appcompat.view.menu.MenuBuilder

open class DelegatingHolder(val delegate: Any?, val kind: Int) : MenuCallback, FontStyleReader, ClearCallback, AccessibilityViewCommand, AudioAttributesBuilder, InstallResultCallback, ActivityResultCallback<Any?> {
    /**
     * Valid only for kind 13 holders, whose delegate is a WindowInsetsCompat.Builder. Each call
     * builds a new WindowInsetsCompat from the builder's current state.
     */
    fun getBuilder(): WindowInsetsCompat = (delegate as WindowInsetsCompat.Builder).build()

    /**
     * Creates the delegate from the kind alone. Kinds that are not listed get an empty ArrayList,
     * which removeLast and addItem then use as a stack.
     */
    constructor(kind: Int) : this(
        when (kind) {
            7 -> if (Build.VERSION.SDK_INT >= 28) ApiVariant(0) else ApiVariant(1)
            13 -> if (Build.VERSION.SDK_INT >= 30) WindowInsetsCompat.Builder() else if (Build.VERSION.SDK_INT >= 29) WindowInsetsCompat.Builder() else WindowInsetsCompat.Builder()
            18 -> AudioAttributes.Builder()
            26 -> BottomSheetUtils.forLooper(Looper.getMainLooper())
            else -> arrayListOf<Any?>()
        }, kind
    )

    /**
     * Kinds fixed by the constructors below: a View is 6, a ViewGroup's overlay is 22, insets are
     * 13, clip data is 10, a gesture detector is 11, an emoji helper is 17, a protobuf output is
     * 14, a decoded Parcel is 5 and an emoji metadata loader is 8.
     */
    constructor(view: View) : this(view as Any, 6)
    constructor(viewGroup: ViewGroup) : this(viewGroup.overlay, 22)
    constructor(builder: WindowInsetsCompat) : this(
        if (Build.VERSION.SDK_INT >= 30) WindowInsetsCompat.Builder(builder) else if (Build.VERSION.SDK_INT >= 29) WindowInsetsCompat.Builder(builder) else WindowInsetsCompat.Builder(builder), 13
    )

    constructor(data: ClipData, flags: Int) : this(
        if (Build.VERSION.SDK_INT >= 31) ContentInfoCompat.Builder(data, flags) else ContentInfoCompat.Builder(data, flags), 10
    )

    constructor(context: Context, listener: GestureDetector.OnGestureListener) : this(GestureDetector(context, listener, null), 11)

    /**
     * A null TextView throws NullPointerException before any helper is created.
     */
    constructor(view: TextView?) : this(EmojiTextViewHelper(view ?: throw NullPointerException("textView cannot be null")), 17)

    /**
     * A null output throws at once. writeGroup hands this holder to the schema, so
     * nested fields are written through it.
     */
    constructor(output: androidx.datastore.preferences.protobuf.CodedOutputStream?) : this(output ?: throw NullPointerException("output"), 14)

    /**
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    constructor(encoded: String) : this(Parcel.obtain(), 5) {
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        (delegate as Parcel).unmarshall(bytes, 0, bytes.size)
        (delegate as Parcel).setDataPosition(0)
    }

    constructor(source: EmojiCompat.MetadataRepoLoader) : this(source as Any, 8)

    /**
     * Does nothing when delegate is null. Otherwise it asks the input method service to hide the
     * keyboard for the view's window, with flags 0.
     */
    open fun hideKeyboard() {
        (delegate as View?)?.let { view ->
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A text editor, or any view in edit mode, takes focus itself. Otherwise the view that already
     * has focus in the window is used, with the content view as fallback. The ViewTask is posted
     * only if the chosen view has window focus.
     */
    open fun focusView() {
        delegate?.let {
            var view: View?
            view = it as View
            if (view.isInEditMode || view.onCheckIsTextEditor()) {
                view.requestFocus()
            } else {
                view = view.rootView.findFocus()
            }
            // This fallback can only apply in the else branch, because the first branch leaves
            // view non-null.
            if (view == null) view = it.rootView.findViewById(android.R.id.content)
            if (view != null && view.hasWindowFocus()) view.post(ViewTask(view, 0))
        }
    }

    /**
     * Requires a kind 5 holder built from an encoded string. Reads advance from position 0, which
     * that constructor sets after unmarshalling.
     */
    fun dataAvail2(): Int = (delegate as Parcel).dataAvail()

    fun readFloat2() = (delegate as Parcel).readFloat()

    /**
     * Reads one type byte and then, unless the type is 0, one float. A byte of 1 gives 1 shl 32
     * and a byte of 2 gives 2 shl 32. Any other byte maps to 0, which returns UNSPECIFIED and
     * reads no float. Callers must therefore write the float only after a byte of 1 or 2.
     */
    fun readTextUnit(): Long {
        return when ((delegate as Parcel).readByte()) {
            (1).toByte() -> 4294967296L
            (2).toByte() -> 8589934592L
            else -> 0L
        }.let { if (UnitTypes.isSame(it, 0L)) UnitValues.UNSPECIFIED else UnitPacking.pack(it, readFloat2()) }
    }

    @Throws(IOException::class)
    fun writeGroup(fieldNumber: Int, schema: MessageSchema, value: Any) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).apply {
            // Wire type 3 opens the group and wire type 4 closes it, both under the same field
            // number. The schema's fields are written in between.
            writeTag(fieldNumber, 3)
            schema.writeTo(value as MessageLite, this@DelegatingHolder)
            writeTag(fieldNumber, 4)
        }
    }

    /**
     * Writes the IEEE 754 bits of the value unchanged, as a fixed 64-bit field. writeFloat does
     * the same with 32 bits.
     */
    @Throws(IOException::class)
    fun writeDouble(value: Double, fieldNumber: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).run { writeFixed64(fieldNumber, value.toRawBits()) }
    }

    @Throws(IOException::class)
    fun writeFloat(value: Float, fieldNumber: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).run { writeFixed32(fieldNumber, value.toRawBits()) }
    }

    @Throws(IOException::class)
    fun writeInt64(fieldNumber: Int, value: Long) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeUInt64(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeInt32(fieldNumber: Int, value: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeInt32(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeFixed64(fieldNumber: Int, value: Long) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeFixed64(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeFixed32(fieldNumber: Int, value: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeFixed32(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeBool(fieldNumber: Int, value: Boolean) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeBool(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeBytes(fieldNumber: Int, value: androidx.datastore.preferences.protobuf.ByteString) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeBytes(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeUInt32(fieldNumber: Int, value: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeUInt32(fieldNumber, value)
    }

    /**
     * Enum values go through int32, so a negative enum is sign-extended to ten varint bytes, as in
     * standard protobuf.
     */
    @Throws(IOException::class)
    fun writeEnumValue(fieldNumber: Int, value: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeInt32(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeSFixed32(fieldNumber: Int, value: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeFixed32(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeSFixed64(fieldNumber: Int, value: Long) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeFixed64(fieldNumber, value)
    }

    /**
     * ZigZag encoding maps small magnitudes to small varints: -1 becomes (-1 shr 63) xor (-1 shl
     * 1), which is -1 xor -2 = 1, and 1 becomes 0 xor 2 = 2.
     */
    @Throws(IOException::class)
    fun writeSInt64(fieldNumber: Int, value: Long) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeUInt64(fieldNumber, value shr 63 xor (value shl 1))
    }

    /**
     * The same ZigZag mapping in 32 bits, so -2 becomes -1 xor -4 = 3.
     */
    @Throws(IOException::class)
    fun writeSInt32(fieldNumber: Int, value: Int) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeUInt32(fieldNumber, value shr 31 xor (value shl 1))
    }

    @Throws(IOException::class)
    fun writeUInt64(fieldNumber: Int, value: Long) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeUInt64(fieldNumber, value)
    }

    @Throws(IOException::class)
    fun writeMessage(fieldNumber: Int, schema: MessageSchema, value: Any) {
        (delegate as androidx.datastore.preferences.protobuf.CodedOutputStream).writeMessage(fieldNumber, value as MessageLite)
    }

    /**
     * For kind 15 the swipe is consumed only when both drawer checks pass. The pager branch always
     * reports it as consumed, even when user input is off and nothing moves.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?) = (when (kind) {
        // The drawer closes with animation. A drawer locked open is not closed, and the command
        // then reports false.
        15 -> (delegate as DrawerLayout).      let { if (it.isDrawerOpen(view) && it.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {  it.closeDrawer(view, true);              true} else { false } }
        else -> (view as ViewPager2). let { val pager = (delegate as PagerCommands).viewPager; if (pager.isUserInputEnabled) pager.setCurrentItem(it.currentItem - 1, true);       true }
    })

    /**
     * The setters change the shared AudioAttributes.Builder and return this, so calls can be
     * chained before build.
     */
    override fun setContentTypeSpeech(): AudioAttributesBuilder { (delegate as AudioAttributes.Builder).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH); return this }
    override fun setLegacyStream(streamType: Int): AudioAttributesBuilder { (delegate as AudioAttributes.Builder).setLegacyStreamType(streamType); return this }
    /**
     * Each build wraps a new AudioAttributes from the builder's current state in an
     * AudioAttributesImplApi21.
     */
    override fun build(): AudioAttributesImpl = AudioAttributesImplApi21().apply { mAudioAttributes = (delegate as AudioAttributes.Builder).build() }
    override fun setMediaUsage(): AudioAttributesBuilder = setUsageMedia()
    override fun isItalic(font: Any) = (font as FontFileResourceEntry).isItalic
    override fun getWeight(font: Any) = (font as FontFileResourceEntry).weight
    override fun onMenuChanged(menu: MenuBuilder) { when (kind) {
        // Kind 1 only forwards to the menu callback, if one is set. Kind 2 ignores menu changes.
        1 -> (delegate as MenuCallbacks).menuCallback?.onMenuChanged(menu)
        2 -> { }
        else -> {
            // Contributors are notified unless the overflow menu is showing. A null result also lets them run.
            if (delegate.let { (it as ToolbarItemHandler).toolbar }.isOverflowMenuShowing != true)
                for (contributor in delegate.let { (it as ToolbarItemHandler).contributors })
                    contributor.onPrepareMenu(menu)
            (delegate as ToolbarItemHandler).menuCallback?.onMenuChanged(menu)
        } }
    }

    override fun onMenuItemClick(menu: MenuBuilder, item: MenuItem): Boolean {
        // kind 1: contributors are asked in order, and none stops at the first one that handles
        // the item. Only when none handles it does the action bar's window callback get the item
        // under feature id 0. The result is false when no listener is set or nothing handles the
        // item.
        return when (kind) {
            1 -> {
                val listener = (delegate as MenuCallbacks).itemListener
                if (listener != null) {
                    val handler = listener as ToolbarItemHandler
                    if (handler.contributors.none { it.onMenuItemSelected(item) }) {
                        val itemListener = handler.itemListener
                        if (itemListener == null || !(itemListener as ActionBarItemListener).actionBar.windowCallback.onMenuItemSelected(0, item)) {
                            return false
                        }
                    }
                    true
                } else false
            }
            // Returns true for any item id, including ids that are not listed, whenever the
            // listener is present. It returns false only when the listener is null.
            2 -> ((delegate as PopupMenuListenerHolder).listener as OfflineMenuClick?)?.run {
                when (item.itemId) {
                    // Only a playable track is played. The stored playlist position is then reset
                    // to 0 and the queue and likes views are refreshed.
                    R.id.mna_play -> {
                        val track = adapter.trackAt(position)
                        if (track.isPlayable()) {
                            PlaybackController.play(track, 1, 0, 0L)
                            Options.playlistPosition = 0
                            QueueAndLikes.refresh()
                        }
                    }
                    R.id.mna_add_to_playlist -> {
                        val scope: LifecycleCoroutineScope = Analytics.scopeOf(adapter.lifecycleOwner)
                        Analytics.launch(scope, CoroutineDispatchers.background, 0, AddToPlaylistTask(adapter, scope, position, null), 2)
                    }
                    // The playlist used is the last one modified, taken from Options.
                    R.id.mna_add_to_last_playlist -> {
                        val context = adapter.context
                        val id = Options.lastModifiedPlaylistId
                        Analytics.launch(Analytics.scopeOf(adapter.lifecycleOwner), CoroutineDispatchers.background, 0, AddToLastPlaylistTask(context, id, adapter, position, null), 2)
                        adapter.onAddedToPlaylist(lastPlaylist)
                    }
                    // The toast, the background task and the refresh happen only when playNext
                    // returns true.
                    R.id.mna_play_next -> {
                        val track = adapter.trackAt(position)
                        if (PlaybackController.playNext(listOf(track))) {
                            ToastUtils.showMessage(adapter.context, R.string.will_be_played_next, Toast.LENGTH_SHORT)
                            Analytics.launch(Analytics.scopeOf(adapter.lifecycleOwner), CoroutineDispatchers.background, 0, PlayNextTask(adapter, null), 2)
                            QueueAndLikes.refresh()
                        }
                    }
                    R.id.mna_add_to_queue -> {
                        val track = adapter.trackAt(position)
                        if (PlaybackController.addToQueue(listOf(track))) {
                            val context = adapter.context
                            val text = context.getString(R.string.added_to)
                            // The added_to text is used as a format pattern, with the queue label
                            // filled in.
                            ToastUtils.showText(context, Toast.LENGTH_SHORT, text.format(context.getString(R.string.queue)))
                            QueueAndLikes.refresh()
                        }
                    }
                }; true } == true
            else -> {
                ((delegate as ToolbarItemHandler).menuCallback?.onMenuItemClick(menu, item)) == true
            }
        }
    }

    override fun onActivityResult(value: Any?) {
        val _this = (delegate as ProxyBillingActivity)
        val it = (value as ActivityResult)
        val intent = it.data
        // With no intent or no extras the code falls back to 6. If extras exist but lack the key,
        // getInt gives 0.
        val responseCode = intent?.extras?.getInt("RESPONSE_CODE") ?: 6
        val resultReceiver = _this.intent.getParcelableExtra<android.os.ResultReceiver>("alternative_billing_only_dialog_result_receiver")
        // Any receiver passed in the activity's intent gets the code and extras before the
        // activity finishes. The activity finishes on every path.
        if (resultReceiver != null) resultReceiver.send(responseCode, intent?.extras)
        if (it.resultCode != Activity.RESULT_OK || responseCode != 0) {
            Log.isLoggable("ProxyBillingActivity", 5)
        }
        _this.finish()
    }

    /**
     * Only the result code is stored on the receiver. The value is not kept.
     */
    override fun onReceiveResult(resultCode: Int, `value`: Any?) {
        (delegate as ProfileInstallReceiver).run { if (resultCode == 6 || resultCode == 7 || resultCode == 8) `value` as Throwable?; this.resultCode = resultCode }
    }

    override fun onCleared(): Unit = Unit

    /**
     * The most recently added item is removed and returned. On an empty list removeAt(-1) throws
     * IndexOutOfBoundsException.
     */
    fun removeLast(): Any? = (delegate as ArrayList<Any?>).removeAt((delegate as ArrayList<Any?>).size-1)
    fun addItem(item: Any?) { (delegate as ArrayList<Any?>).add(item) }

    /**
     * setMediaUsage also ends up here.
     */
    open fun setUsageMedia(): DelegatingHolder { (delegate as AudioAttributes.Builder).setUsage(AudioAttributes.USAGE_MEDIA); return this }

    /** Runs the delegate when it is an animation. */
    fun start() = (delegate as Animatable).start()

    /**
     * Like start, it needs an Animatable delegate, or it throws ClassCastException.
     */
    fun stop() = (delegate as Animatable).stop()
}
