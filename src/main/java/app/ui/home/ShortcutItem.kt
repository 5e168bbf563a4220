package app.ui.home

/** One shortcut cell: an image and title provider, the image's action, and a button with its label and action. */
class ShortcutItem(
    val image: () -> Any,
    val title: () -> Any,
    val onImageClick: () -> Any,
    val buttonText: Int,
    val onButtonClick: () -> Any,
    val showBadge: Boolean = false
)
