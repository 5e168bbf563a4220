/*
 * Shared names for the IO and main coroutine dispatchers.
 */
package app.coroutines

import kotlinx.coroutines.Dispatchers

object CoroutineDispatchers {
    val io = Dispatchers.IO
    val main = Dispatchers.Main
}
