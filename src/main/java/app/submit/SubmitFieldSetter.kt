/*
 * Writes a value returned by an edit dialog into one SubmitActivity field chosen by index, then
 * calls updateViews so the screen shows it. SubmitClickListener passes an instance as each
 * dialog's callback.
 */
package app.submit

import com.at.ui.submit.SubmitActivity

class SubmitFieldSetter(
    val activity: SubmitActivity,
    val index: Int,
) : (Any?) -> Unit {
    /**
     * The value is cast to String?, so a null becomes the text "null" through toString, and a
     * non-string value throws ClassCastException. Indexes 0 to 11 each pick one field, and 12 or
     * any other number writes description.
     */
    override fun invoke(value: Any?) {
        when (index) {
            0 -> {
                activity.links = (value as String?).toString()
                activity.updateViews()
            }

            1 -> {
                activity.labels = (value as String?).toString()
                activity.updateViews()
            }

            2 -> {
                activity.bpm = (value as String?).toString()
                activity.updateViews()
            }

            3 -> {
                activity.lyrics = (value as String?).toString()
                activity.updateViews()
            }

            4 -> {
                activity.questionsComments = (value as String?).toString()

                activity.updateViews()
            }

            5 -> {
                activity.firstName = (value as String?).toString()

                activity.updateViews()
            }

            6 -> {
                activity.lastName = (value as String?).toString()

                activity.updateViews()
            }

            7 -> {
                activity.artistName = (value as String?).toString()

                activity.updateViews()
            }

            8 -> {
                activity.recordingTitle = (value as String?).toString()

                activity.updateViews()
            }

            9 -> {
                activity.genre = (value as String?).toString()

                activity.updateViews()
            }

            10 -> {
                activity.subGenre = (value as String?).toString()

                activity.updateViews()
            }

            11 -> {
                activity.mood = (value as String?).toString()

                activity.updateViews()
            }

            else -> {
                activity.description = (value as String?).toString()

                activity.updateViews()
            }
        }
    }
}
