package ads

/** Whether the ads SDK has finished starting; until then the main screen leaves permission answers alone. */
object AdState {
    @Volatile
    var ready = false

    fun isReady() = ready
}
