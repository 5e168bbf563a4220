package viewsupport

/** Told when what it watches is cleared. */
interface ClearCallback {
    fun onCleared()
}
