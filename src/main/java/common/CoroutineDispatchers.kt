package common

/** The dispatcher background work is launched on. */
object CoroutineDispatchers {
    val background = app.coroutines.CoroutineDispatchers.io
}
