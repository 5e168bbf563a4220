package app.download

import kotlinx.coroutines.CoroutineScope

// Coroutine body that loads the folder at the given path through the fetcher
fun folderLoadCoroutine(loader: MediaFetcher, path: String): suspend CoroutineScope.() -> Any? = {
    loader.fetchResponse(null, path, false, null)
}
