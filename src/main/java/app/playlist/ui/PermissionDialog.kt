package app.playlist.ui

/** Asks the user to confirm before the app requests a permission: dialogs.ConfirmDialog. */
typealias PermissionDialog = dialogs.ConfirmDialog
