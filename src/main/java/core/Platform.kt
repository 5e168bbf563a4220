package core

/** What this device and Android version offer: s6.BottomSheetUtils. */
typealias Platform = s6.BottomSheetUtils
