/*
 * Packs three unrelated callbacks into one class: animation spec lookup, playlist actions and
 * key-to-text-action mapping. Each method switches on mode and casts target to the type that role
 * needs, so the same mode number means different things in different methods. Calling a method
 * whose cast does not fit the stored target fails with ClassCastException. Spring specs are built
 * once by the secondary constructors and only read by specAt. execute hands the playlist to a task
 * run through withContext. actionFor returns a TextAction or null, and modes other than 0 may
 * delegate to target.
 */
package app.keyinput

import android.view.KeyEvent
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import androidx.compose.animation.core.Spring
import animation.Vector
import app.feed.SetToolbarTitleJob
import app.fetch.ActionSource
import app.database.DatabaseFiles
import app.database.StateUpdater
import app.loading.PreparePlaylistTask
import app.tasks.WritePlaylistBlock
import app.tracks.LoadLocalTracksTask
import app.wrappers.ActivityPlaylistTask
import app.wrappers.ActivityPlaylistUpdate
import app.fetch.Playlist
import com.at.MainActivity
import com.at.components.options.Options
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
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
) : KeyEventHandler, ActionSource {

    /**
     * Mode 1: a single spring is shared by every index, built with the default visibility
     * threshold.
     */
    constructor(dampingRatio: Float, stiffness: Float) : this(FloatSpringSpec(dampingRatio, stiffness, Spring.DefaultDisplacementThreshold), 1)

    /**
     * Mode 0 builds one spring per vector component, each using that component as its threshold. A
     * vector of size 3 yields springs at indices 0, 1 and 2.
     */
    constructor(dampingRatio: Float, stiffness: Float, vector: Vector) : this(
        (0 until vector.size()).map { FloatSpringSpec(dampingRatio, stiffness, vector.get(it)) },
        0,
    )

    /**
     * Mode 2 wraps any spec unchanged.
     */
    constructor(spec: FloatAnimationSpec) : this(spec, 2)

    /**
     * Returns the spec for the given index: one per index in mode 0, a single shared one otherwise.
     */
    fun specAt(i: Int): FloatAnimationSpec {
        return when (mode) {
            0 -> {
                // Valid indices run from 0 up to the vector size used at construction; any index
                // outside that range fails on the list lookup.
                val list = target as List<*>
                list[i] as FloatSpringSpec
            }

            // In modes 1 and 2 the index is ignored and the same spec is returned for every i.
            1 -> target as FloatSpringSpec

            else -> target as FloatAnimationSpec
        }
    }

    /**
     * The mode selects the task, and each withContext suspends until its task has finished. Modes
     * 0 and 1 run on IO, and mode 2 runs on DatabaseFiles.executor.
     */
    override suspend fun execute(playlist: Playlist) {
        when (mode) {
            0 -> {
                val activity = target as MainActivity
                withContext(Dispatchers.IO, ActivityPlaylistTask(activity, playlist))
            }

            1 -> {
                val activity = target as MainActivity
                withContext(Dispatchers.IO, ActivityPlaylistUpdate(activity, playlist))
            }

            2 -> {
                val activity = target as MainActivity
                val block = WritePlaylistBlock(playlist)
                withContext(DatabaseFiles.executor, StateUpdater(activity, block))
            }

            3 -> {
                val activity = target as MainActivity
                // Prepare in the background, then continue on the main thread.
                withContext(Dispatchers.IO, PreparePlaylistTask(activity, playlist))
                withContext(Dispatchers.Main) { SetToolbarTitleJob(playlist).run() }
            }

            else -> {
                // Any mode other than 0 to 3 expects a TracksPageFragment as target. Loading is
                // skipped when the fragment has no activity or the activity is finishing or destroyed.
                val fragment = target as TracksPageFragment
                val activity = fragment.activity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    // Both values are read before the switch to IO, so the task gets the sort flag
                    // and order as they stood at this moment.
                    val sortFlag = fragment.sortFlag
                    val order = Options.localTracksOrder
                    withContext(Dispatchers.IO, LoadLocalTracksTask(order, activity, playlist, sortFlag))
                }
            }
        }
    }

    override fun actionFor(event: KeyEvent): TextAction? {
        return when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val isShortcut = target as (ComposeKeyEvent) -> Boolean
                // With shortcut and Shift held together, only UNDO maps, to REDO. Any other key
                // returns null here without trying the later branches.
                if (isShortcut(ComposeKeyEvent(event)) && event.isShiftPressed) {
                    if (event.keyCode == KeyMap.UNDO) TextAction.REDO else null
                } else if (isShortcut(ComposeKeyEvent(event))) {
                    when (event.keyCode) {
                        KeyMap.COPY, KeyMap.COPY_ALT -> TextAction.COPY
                        KeyMap.PASTE -> TextAction.PASTE
                        KeyMap.CUT -> TextAction.CUT
                        KeyMap.SELECT_ALL -> TextAction.SELECT_ALL
                        KeyMap.REDO -> TextAction.REDO
                        KeyMap.UNDO -> TextAction.UNDO
                        else -> null
                    }
                } else if (event.isCtrlPressed) {
                    null
                } else if (event.isShiftPressed) {
                    when (event.keyCode) {
                        KeyMap.LEFT -> TextAction.SELECT_LEFT_CHAR
                        KeyMap.RIGHT -> TextAction.SELECT_RIGHT_CHAR
                        KeyMap.UP -> TextAction.SELECT_UP
                        KeyMap.DOWN -> TextAction.SELECT_DOWN
                        KeyMap.PAGE_UP -> TextAction.SELECT_PAGE_UP
                        KeyMap.PAGE_DOWN -> TextAction.SELECT_PAGE_DOWN
                        KeyMap.MOVE_HOME -> TextAction.SELECT_LINE_START
                        KeyMap.MOVE_END -> TextAction.SELECT_LINE_END
                        // Shift with COPY_ALT maps to PASTE, not to a selection action.
                        KeyMap.COPY_ALT -> TextAction.PASTE
                        else -> null
                    }
                } else {
                    // With no modifier, mode 0 never delegates, so an unlisted key returns null.
                    when (event.keyCode) {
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
                // Modifier branches are tried in order, so Ctrl+Shift+LEFT gives SELECT_LEFT_WORD
                // rather than LEFT_WORD, and Alt is checked only when neither Ctrl nor Shift is
                // held. A null from any branch is passed on to target as another KeyEventHandler.
                // For example, Ctrl+ENTER is not listed in the Ctrl branch, so the delegate
                // decides.
                when {
                    event.isShiftPressed && event.isCtrlPressed -> {
                        when (event.keyCode) {
                            KeyMap.LEFT -> TextAction.SELECT_LEFT_WORD
                            KeyMap.RIGHT -> TextAction.SELECT_RIGHT_WORD
                            KeyMap.UP -> TextAction.SELECT_PREV_PARAGRAPH
                            KeyMap.DOWN -> TextAction.SELECT_NEXT_PARAGRAPH
                            else -> null
                        }
                    }

                    event.isCtrlPressed -> {
                        when (event.keyCode) {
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
                        when (event.keyCode) {
                            KeyMap.MOVE_HOME -> TextAction.SELECT_LINE_LEFT
                            KeyMap.MOVE_END -> TextAction.SELECT_LINE_RIGHT
                            else -> null
                        }
                    }

                    event.isAltPressed -> {
                        when (event.keyCode) {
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
