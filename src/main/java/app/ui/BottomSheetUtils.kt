package app.ui

/** What s6.BottomSheetUtils tells of the device, under the name the media scan uses. */
typealias BottomSheetUtils = s6.BottomSheetUtils
