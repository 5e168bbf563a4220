package provider

/** A helper whose work is started and stopped with the object that holds it. */
interface ProviderHelper {
    fun start()
    fun stop()
}
