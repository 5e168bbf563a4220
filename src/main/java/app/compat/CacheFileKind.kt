package app.compat

/** The kinds of file the network cache stores, by file extension. */
enum class CacheFileKind(val extension: String) {
    JSON(".json"),
    ZIP(".zip"),
}
