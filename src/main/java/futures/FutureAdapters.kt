/*
 * Bridges a coroutine Deferred to a ListenableFuture through CallbackToFutureAdapter: completion
 * flows to the future, and cancelling the future cancels the coroutine.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

object FutureAdapters {
    /** The future completes with the coroutine's result; cancelling the future cancels the coroutine. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    fun <T> toListenableFuture(deferred: Deferred<*>): ListenableFuture<T> = CallbackToFutureAdapter.getFuture { completer ->
        deferred.invokeOnCompletion {
            when (it) {
                // A null cause means normal completion, so getCompleted returns the value without
                // throwing. The cast to T is unchecked, so a wrong T fails only where the caller
                // uses the result.
                null -> completer.set(deferred.getCompleted() as T)
                is CancellationException -> completer.setCancelled()
                else -> completer.setException(it)
            }
        }
        completer.addCancellationListener({ deferred.cancel() }, Runnable::run)
        "Deferred.asListenableFuture"
    }
}
