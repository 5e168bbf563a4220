package composition

/** Compose runtime types under the names the app's helpers use. */
typealias SlotComposer = androidx.compose.runtime.Composer
typealias ProvidedValue = androidx.compose.runtime.ProvidedValue<*>
typealias DerivedValue = androidx.compose.runtime.State<Any?>
