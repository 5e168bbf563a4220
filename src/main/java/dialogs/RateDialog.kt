package dialogs

/** The prompt to rate the app: rating.RateDialogFragment. */
typealias RateDialog = rating.RateDialogFragment
