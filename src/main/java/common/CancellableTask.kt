package common

typealias CancellableTask = kotlinx.coroutines.Job
