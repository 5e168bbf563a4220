package app.playback.tasks

/** A listener of the player sheet's states: the sheet behavior's own callback. */
typealias SheetStateListener = com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
