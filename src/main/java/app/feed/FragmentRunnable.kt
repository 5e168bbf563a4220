/*
 * Performs one of four UI actions on a list fragment, chosen by code.
 */
package app.feed

class FragmentRunnable(
    private val fragment: app.feed.ListFragment,
    private val code: Int,
) : Runnable {

    override fun run() {
        // Any code other than 0, 1 and 2, negatives included, shows progress.
        when (code) {
            0 -> {
                val adapter = fragment.adapter
                adapter.notifyDataSetChanged()
            }
            1 -> fragment.refresh()
            2 -> fragment.adapter.setProgressVisible(false)
            else -> fragment.adapter.setProgressVisible(true)
        }
    }
}
