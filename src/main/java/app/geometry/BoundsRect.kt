package app.geometry

typealias BoundsRect = androidx.compose.ui.geometry.Rect
