/*
 * Turns the platform measurement manager's callback calls into suspend functions. Each call
 * suspends the coroutine and passes an outcome receiver, which resumes it with the result or
 * throws the reported error. Runnable::run delivers that callback directly on the thread the
 * platform uses.
 */
package adservices

import android.content.Context
import android.net.Uri
import android.view.InputEvent
import androidx.core.os.asOutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine

/** The platform's AdServices measurement API (API 30 and later, AdServices 5 and later) as suspend calls. */
class MeasurementManager(context: Context) : com.bumptech.glide.CommonHelpers() {
    private val manager = android.adservices.measurement.MeasurementManager.get(context)

    /**
     * Resumes with the status code the platform reports.
     */
    override suspend fun fetchStatus(): Int = suspendCancellableCoroutine {
        manager.getMeasurementApiStatus(Runnable::run, it.asOutcomeReceiver())
    }

    override suspend fun register(uri: Uri) {
        suspendCancellableCoroutine<Any> { manager.registerTrigger(uri, Runnable::run, it.asOutcomeReceiver()) }
    }

    override suspend fun registerWithEvent(uri: Uri, event: InputEvent?) {
        suspendCancellableCoroutine<Any> { manager.registerSource(uri, event, Runnable::run, it.asOutcomeReceiver()) }
    }
}
