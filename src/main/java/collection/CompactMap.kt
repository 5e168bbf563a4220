package collection

/** A memory-compact map (androidx.collection). */
typealias CompactMap = androidx.collection.ArrayMap<Any, Any>
