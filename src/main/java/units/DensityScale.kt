package units

/** Compose's screen density. */
typealias DensityScale = androidx.compose.ui.unit.Density
