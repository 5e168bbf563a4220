package app.keyinput

import android.util.SparseArray
import android.view.KeyEvent
import androidx.compose.ui.input.key.a_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.a1_2
import androidx.recyclerview.widget.h2_2
import androidx.recyclerview.widget.m2_2
import androidx.recyclerview.widget.p0_2
import androidx.recyclerview.widget.u2_2
import androidx.recyclerview.widget.v2_2
import animation.FloatSpec
import animation.FloatSpecs
import animation.FloatSpring
import animation.Vector
import app.fetch.ActionSource
import app.database.DatabaseFiles
import app.database.StateUpdater
import app.loading.PreparePlaylistTask
import app.tasks.SuspendBlock
import app.tracks.LoadLocalTracksTask
import app.wrappers.ActivityPlaylistTask
import app.wrappers.ActivityPlaylistUpdate
import app.fetch.Playlist
import app.wrappers.PlaylistListener
import com.at.MainActivity
import com.at.components.options.Options
import keys.KeyEventWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velnevia.TracksPageFragment

/**
 * Shared implementation of several small callbacks; [mode] selects which role an instance plays
 * and [target] holds the object that role works on.
 */
class EventDispatcher(
    @JvmField val target: Any?,
    @JvmField val mode: Int,
) : KeyEventHandler, a1_2, h2_2, v2_2, PlaylistListener, FloatSpecs {

    /**
     * Mode 4: the target starts as an empty SparseArray of wrapper lists keyed by global view
     * type, and c() reads from it.
     */
    constructor() : this(SparseArray<List<p0_2>>(), 4)

    /**
     * Mode 1: a single spring is shared by every index, built with a fixed third argument of
     * 0.01f.
     */
    constructor(dampingRatio: Float, stiffness: Float) : this(FloatSpring(dampingRatio, stiffness, 0.01f), 1)

    /**
     * Mode 0: there is one spring per vector component, each built from that component's value, so
     * specAt(i) needs i in 0 until vector.size().
     */
    constructor(dampingRatio: Float, stiffness: Float, vector: Vector) : this(
        (0 until vector.size()).map { FloatSpring(dampingRatio, stiffness, vector.get(it)) },
        0,
    )

    /**
     * Mode 2 wraps any spec unchanged, and a() then maps every id to RecyclerView.NO_POSITION.
     */
    constructor(spec: FloatSpec) : this(spec, 2)

    /**
     * Returns the first wrapper registered for the given global view type.
     *
     * @throws IllegalArgumentException if no wrapper is registered for it
     */
    override fun c(i: Int): p0_2 {
        @Suppress("UNCHECKED_CAST")
        val list = (target as SparseArray<List<p0_2>>).get(i)
        // A missing key and an empty list both throw. When several wrappers share a view type,
        // only the first is ever returned.
        if (list == null || list.isEmpty()) {
            throw IllegalArgumentException("Cannot find the wrapper for global view type $i")
        }
        return list[0]
    }

    /**
     * Each call returns a new m2_2 bound to this dispatcher and the given wrapper.
     */
    override fun d(a1: p0_2): u2_2 {
        val lookup = m2_2()
        lookup.b = this
        lookup.a = a1
        return lookup
    }

    /**
     * In mode 2 every id maps to "no id"; otherwise ids are passed through unchanged.
     */
    override fun a(input: Long): Long {
        return when (mode) {
            2 -> RecyclerView.NO_POSITION.toLong()
            else -> input
        }
    }

    /**
     * Returns the spec for the given index: one per index in mode 0, a single shared one otherwise.
     */
    fun specAt(i: Int): FloatSpec {
        return when (mode) {
            0 -> {
                // An index outside the vector's size throws here rather than falling back to
                // another spring.
                val list = target as List<*>
                list[i] as FloatSpring
            }

            1 -> target as FloatSpring

            else -> target as FloatSpec
        }
    }

    /**
     * The mode selects the task, and each withContext suspends until its task has finished. Modes
     * 0 and 1 run on IO, and mode 2 runs on DatabaseFiles.context.
     */
    override suspend fun onPlaylist(playlist: Playlist) {
        when (mode) {
            0 -> {
                val activity = target as MainActivity
                withContext(Dispatchers.IO, ActivityPlaylistTask(activity, playlist, null))
            }

            1 -> {
                val activity = target as MainActivity
                withContext(Dispatchers.IO, ActivityPlaylistUpdate(activity, playlist, null))
            }

            2 -> {
                val activity = target as MainActivity
                val block = SuspendBlock(playlist, null)
                withContext(DatabaseFiles.context, StateUpdater(activity, null, block))
            }

            3 -> {
                val activity = target as MainActivity
                // Prepare in the background, then continue on the main thread.
                withContext(Dispatchers.IO, PreparePlaylistTask(activity, playlist, null))
                // This runs only after PreparePlaylistTask has returned, so the main-thread step
                // always sees the prepared playlist.
                withContext(Dispatchers.Main, ActionSource(playlist, null))
            }

            else -> {
                // Any mode other than 0 to 3 expects a TracksPageFragment as target. Loading is
                // skipped when j() gives no activity or the activity is finishing or destroyed.
                val fragment = target as TracksPageFragment
                val activity = fragment.j()
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    // The sort flag and order are read at call time, so a change made before this
                    // point applies to this load.
                    val sortFlag = fragment.sortFlag
                    val order = Options.localTracksOrder
                    withContext(Dispatchers.IO, LoadLocalTracksTask(order, activity, playlist, null, sortFlag))
                }
            }
        }
    }

    /**
     * In mode 0 the target is a shortcut predicate and this table is final. In other modes the
     * modifier bindings here come first, and any null result falls back to the KeyEventHandler
     * held in target.
     */
    override fun actionFor(event: KeyEvent): TextAction? {
        return when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val isShortcut = target as (KeyEventWrapper) -> Boolean
                // Shortcut plus Shift maps only UNDO, to REDO. Any other key returns null and does
                // not fall through to the plain shortcut table below.
                if (isShortcut(KeyEventWrapper(event)) && event.isShiftPressed) {
                    if (a_2.b(event) == KeyMap.UNDO) TextAction.REDO else null
                } else if (isShortcut(KeyEventWrapper(event))) {
                    when (a_2.b(event)) {
                        KeyMap.COPY, KeyMap.COPY_ALT -> TextAction.COPY
                        KeyMap.PASTE -> TextAction.PASTE
                        KeyMap.CUT -> TextAction.CUT
                        KeyMap.SELECT_ALL -> TextAction.SELECT_ALL
                        KeyMap.REDO -> TextAction.REDO
                        KeyMap.UNDO -> TextAction.UNDO
                        else -> null
                    }
                } else if (event.isCtrlPressed) {
                    // Ctrl without a matching shortcut yields no action, so arrow and edit keys
                    // below are not reached.
                    null
                } else if (event.isShiftPressed) {
                    when (a_2.b(event)) {
                        KeyMap.LEFT -> TextAction.SELECT_LEFT_CHAR
                        KeyMap.RIGHT -> TextAction.SELECT_RIGHT_CHAR
                        KeyMap.UP -> TextAction.SELECT_UP
                        KeyMap.DOWN -> TextAction.SELECT_DOWN
                        KeyMap.PAGE_UP -> TextAction.SELECT_PAGE_UP
                        KeyMap.PAGE_DOWN -> TextAction.SELECT_PAGE_DOWN
                        KeyMap.MOVE_HOME -> TextAction.SELECT_LINE_START
                        KeyMap.MOVE_END -> TextAction.SELECT_LINE_END
                        // With Shift, COPY_ALT maps to PASTE, while under the shortcut predicate
                        // the same key maps to COPY.
                        KeyMap.COPY_ALT -> TextAction.PASTE
                        else -> null
                    }
                } else {
                    when (a_2.b(event)) {
                        KeyMap.LEFT -> TextAction.LEFT_CHAR
                        KeyMap.RIGHT -> TextAction.RIGHT_CHAR
                        KeyMap.UP -> TextAction.UP
                        KeyMap.DOWN -> TextAction.DOWN
                        KeyMap.PAGE_UP -> TextAction.PAGE_UP
                        KeyMap.PAGE_DOWN -> TextAction.PAGE_DOWN
                        KeyMap.MOVE_HOME -> TextAction.LINE_START
                        KeyMap.MOVE_END -> TextAction.LINE_END
                        KeyMap.ENTER -> TextAction.NEW_LINE
                        KeyMap.BACKSPACE -> TextAction.DELETE_PREV_CHAR
                        KeyMap.DELETE -> TextAction.DELETE_NEXT_CHAR
                        KeyMap.PASTE_ALT -> TextAction.PASTE
                        KeyMap.CUT_ALT -> TextAction.CUT
                        KeyMap.COPY_ALT2 -> TextAction.COPY
                        KeyMap.TAB -> TextAction.TAB
                        else -> null
                    }
                }
            }

            else -> {
                // Shift+Ctrl is tested before Ctrl alone so that the word-selection bindings win.
                // No modifier, or an unmapped key, gives null and falls back to target.
                when {
                    event.isShiftPressed && event.isCtrlPressed -> {
                        when (a_2.b(event)) {
                            KeyMap.LEFT -> TextAction.SELECT_LEFT_WORD
                            KeyMap.RIGHT -> TextAction.SELECT_RIGHT_WORD
                            KeyMap.UP -> TextAction.SELECT_PREV_PARAGRAPH
                            KeyMap.DOWN -> TextAction.SELECT_NEXT_PARAGRAPH
                            else -> null
                        }
                    }

                    event.isCtrlPressed -> {
                        when (a_2.b(event)) {
                            KeyMap.LEFT -> TextAction.LEFT_WORD
                            KeyMap.RIGHT -> TextAction.RIGHT_WORD
                            KeyMap.UP -> TextAction.PREV_PARAGRAPH
                            KeyMap.DOWN -> TextAction.NEXT_PARAGRAPH
                            KeyMap.DELETE_PREV_ALT -> TextAction.DELETE_PREV_CHAR
                            KeyMap.DELETE -> TextAction.DELETE_NEXT_WORD
                            KeyMap.BACKSPACE -> TextAction.DELETE_PREV_WORD
                            KeyMap.DESELECT -> TextAction.DESELECT
                            else -> null
                        }
                    }

                    event.isShiftPressed -> {
                        when (a_2.b(event)) {
                            KeyMap.MOVE_HOME -> TextAction.SELECT_LINE_LEFT
                            KeyMap.MOVE_END -> TextAction.SELECT_LINE_RIGHT
                            else -> null
                        }
                    }

                    event.isAltPressed -> {
                        when (a_2.b(event)) {
                            KeyMap.BACKSPACE -> TextAction.DELETE_FROM_LINE_START
                            KeyMap.DELETE -> TextAction.DELETE_TO_LINE_END
                            else -> null
                        }
                    }

                    else -> null
                } ?: (target as KeyEventHandler).actionFor(event)
            }
        }
    }
}
