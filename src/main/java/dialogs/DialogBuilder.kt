package dialogs

/** The builder of the app's list dialogs: android.app.AlertDialog.Builder. */
typealias DialogBuilder = android.app.AlertDialog.Builder
