/*
 * Offers a fixed list of categories as default suggestions and turns a submitted term into either
 * a page switch or an AI chat prompt. The prompt combines the currently playing track with the
 * chosen category. Category labels come from a string resource when one is set. All work in
 * onQuery needs a live activity.
 */
package app.search

import app.download.ArtistInfo
import app.download.CategoryInfo
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.tasks.SetPageTask
import atradio.app.R
import com.at.BaseApplication

class CategorySuggestionSource(
    val categories: List<CategoryInfo>
    ) : SearchSource {

    override fun isImmediate(): Boolean = true

    override fun matches(q: SearchQuery, parts: List<SuggestionItem>): Boolean =
        super.matches(q, parts)

    override fun getHint(): String = BaseApplication.currentActivity?.getString(R.string.similar_having) ?: ""

    override suspend fun suggest(query: String): List<SuggestionItem> =
        super.suggest(query)

    override suspend fun getDefaults(): List<SuggestionItem>? {
        return categories.map {
            // A labelRes of -1 marks a category with no resource, so it uses its plain label; the
            // plain label is also used when no context is available.
            val label = if(it.labelRes != -1) BaseApplication.context?.getString(it.labelRes) ?: it.label else it.label
            SuggestionItem(label, KeywordType.SUGGESTION, it.thumbnail)
        }
    }

    override fun onQuery(term: String, playlist: Playlist?) {
        if(term.isNotEmpty()) {

            val activity = BaseApplication.currentActivity

            // A destroyed or finishing activity is skipped, because this branch posts work to it
            // and opens a chat on it.
            if(activity != null && !activity.isDestroyed && !activity.isFinishing) {

                // A term equal to the localized time-machine label switches to page 1 after a 500
                // ms delay on the main handler instead of opening a chat.
                if(term == activity.getString(R.string.time_machine)) {
                    BaseApplication.mainHandler.postDelayed(SetPageTask(1), 500L)
                } else {
                    val track = PlaybackController.currentTrack()
                    // The style comes from the current track, so title "Song" by artist "Band" is
                    // formatted from the text "Song" - Band with quotes around the title.
                    var style: String = (ArtistInfo.format("\"${track.title}\" - ${track.artist}", false))
                    // When the formatted style contains this literal, it is replaced by one
                    // generic music phrase picked at random from the listed resources.
                    if(style.contains("AT Player")) {
                        style = activity.getString(arrayOf(
                            R.string.popular_music, R.string.genre_energetic_music, R.string.genre_happy_music,
                            R.string.holiday_music, R.string.best_holiday_music, R.string.top_music, R.string.best_holiday_music,
                            R.string.best_music,  R.string.top_hits, R.string.top_charts, R.string.best_choice).random())
                    }
                    // The prompt is the give-me-songs text, then the style, then the in-style
                    // text, then the submitted term, all separated by spaces.
                    var aiPrompt = BaseApplication.currentActivity?.getString(R.string.give_me_songs) + " $style " +
                            BaseApplication.currentActivity?.getString(R.string.but_in_style_c_give_music_in_specified_style) +
                            " $term"
                    // trimIndent drops the blank first and last lines of the raw string and its
                    // leading indent, so only the prompt text is left.
                    aiPrompt = """
                    $aiPrompt                  
                """.trimIndent()
                    activity.openChat(aiPrompt, activity.getString(R.string.intro_magic_search))
                }

            }

        }
    }

}
