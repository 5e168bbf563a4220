package checks

/** Null-safe equality: Guava's Objects.equal. */
typealias Equality = com.google.common.base.Objects
