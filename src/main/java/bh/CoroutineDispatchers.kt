package bh

/** The dispatchers the app launches on: app.coroutines.CoroutineDispatchers. */
typealias CoroutineDispatchers = app.coroutines.CoroutineDispatchers
