// Stand-in for the full-screen ad engine of the ad networks, which can't run here. It keeps the
// engine's start/reset/resume cycle, but no network ever serves an ad, so it is never ready to show
// one, and the listeners and settings it is given are never used.
package w6

class AdEngine() {
    /** The listeners for an ad loaded, shown and closed. */
    constructor(vararg listeners: Runnable) : this()

    var startCount = 0
    var currentIndex = -1
    private var running = false

    fun start() {
        running = true
    }

    fun reset() {
        running = false
        currentIndex = -1
    }

    /** Takes up the cycle again after the app comes back; with no ad loaded it only keeps running. */
    fun resume() {
        running = true
    }

    fun isRunning() = running
    fun isIdle() = !running
    fun isReady() = false

    /** Takes a remote config line ("aci <network> <values>...") for the network it names; with no network, nothing uses it. */
    fun applyConfig(parts: Array<String>) = Unit

    companion object {
        /** Whether a paused video resumes once the ad is closed. */
        @JvmField
        var resumeOnStart = false

        /** When the last permission answer came; an ad right after it would cover the dialog's result. */
        @JvmField
        var permissionResultTime = 0L
    }
}
