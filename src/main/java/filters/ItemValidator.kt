package filters

/** Values the remote configuration blocks ("bkd", "bky", "bui" and "byi" lines), kept for the lists that check items against them. */
object ItemValidator {
    var bkdValues: Set<String> = emptySet()
    var bkyValues: Set<String> = emptySet()
    var buiValues: Set<String> = emptySet()
    var byiValues: Set<String> = emptySet()
}
