/*
 * Binds chat messages to a RecyclerView, picking one of three cell layouts from each message's
 * class. getItemViewType maps a message to a type code, onCreateViewHolder inflates the layout for
 * that code, and onBindViewHolder fills it. Answer text is split into lines, each shown as its own
 * linkified TextView. A line that parses as artist and song becomes clickable and hands the joined
 * query to ClickDispatcher. Question cells forward taps to the ChatAdapterListener given to the
 * constructor.
 */
package app.chat

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import app.download.DensityUtils
import app.ui.listeners.ClickDispatcher
import analytics.Analytics
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

class ChatAdapter(
    private val context: Context,
    messages: ArrayList<ChatMessage>,
    private val listener: ChatAdapterListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list instance passed in, read by position in every callback without a copy.
     */
    val messages = messages
    private val paddingLarge = DensityUtils.dpToPx(context, 16)
    private val paddingSmall = DensityUtils.dpToPx(context, 4)
    private val textSizeLarge = 16f
    private val textSizeSmall = 12f
    private val maxWidthWide = DensityUtils.dpToPx(context, 320)
    private val maxWidthNarrow = DensityUtils.dpToPx(context, 290)

    /**
     * Locale-default date-and-time formatter for user timestamps, which Date reads as epoch
     * milliseconds.
     */
    private val dateFormat = DateFormat.getDateTimeInstance()

    override fun getItemCount(): Int = messages.size
    /**
     * Codes 1, 2 and 3 must match the branches in onCreateViewHolder and onBindViewHolder; any
     * other message class is drawn as an answer (type 2).
     */
    override fun getItemViewType(position: Int): Int {
        return when (messages[position]) {
            is HumanMessage -> 1
            is AssistantMessage -> 2
            is QuestionMessage -> 3
            else -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1 -> { // Message from the user
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_chat_user, parent, false)
                UserViewHolder(this, view)
            }
            2 -> { // Bot's answer
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_chat_answer, parent, false)
                AnswerViewHolder(this, view)
            }
            3 -> { // Bot's question
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_chat_question, parent, false)
                QuestionViewHolder(this, view)
            }
            else -> {
                // Reached only for codes other than 1 to 3, which getItemViewType never returns.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_chat_user, parent, false)
                UserViewHolder(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        when (holder.itemViewType) {
            1 -> {
                holder as UserViewHolder
                holder.messageView.text = message.text
                holder.timestampView.text = dateFormat.format(Date(message.timestamp))
            }
            2 -> {
                holder as AnswerViewHolder
                // A recycled holder still contains the TextViews of its previous message, so they
                // are cleared first; otherwise the lines would pile up.
                holder.answerLayout.removeAllViews()

                // Each line, blank ones included, gets its own TextView, so a click target covers
                // exactly one line.
                val lines = message.text.lines()
                for (line in lines) {
                    val tv = TextView(context)
                    tv.text = line
                    tv.setTextColor(Color.WHITE)
                    tv.textSize = textSizeLarge
                    tv.maxWidth = maxWidthWide
                    tv.setLinksClickable(true)
                    tv.autoLinkMask = android.text.util.Linkify.WEB_URLS
                    // Without LinkMovementMethod, the autolinked web URLs would not respond to
                    // taps.
                    tv.movementMethod = LinkMovementMethod.getInstance()

                    holder.answerLayout.addView(tv)

                    // Captures this line's TextView; it is called at most once per line, for the
                    // first pattern that matches.
                    val openSongSearch: (String, String) -> Unit = { artistName, songName ->
                        // A line naming a song opens the search for it.
                        tv.setOnClickListener(ClickDispatcher(5, this@ChatAdapter, "$artistName $songName".trim()))
                    }
                    Analytics.log("line = $line")
                    // Example: '1. Abc - "Xyz" - great intro' has two dashes, so songLine becomes
                    // '1. Abc - "Xyz"'. A line with zero or one dash is used whole and untrimmed.
                    var songLine = line
                    // Keep only the part before the second dash
                    val dashIndices = line.mapIndexedNotNull { index, c -> if (c == '-') index else null }
                    if (dashIndices.size > 1) {
                        songLine = songLine.substring(0, dashIndices[1]).trim()
                    }
                    // The first matching pattern wins, so order sets priority. For '1. Abc -
                    // "Xyz"' the first six fail and the last gives artist 'Abc' and song 'Xyz', so
                    // the query is 'Abc Xyz'.
                    val patterns = arrayOf(
                        Regex("""\*\*(?<artist>.*?) - (?<song>.*?)\*\*"""),
                        Regex("""^\d+\.\s*(\*\*)?"(?<song>.*?)".*?-\s*(?<artist>.*?)(?=[:.]|$)"""),
                        Regex(""""(?<song>.*?)" by (?<artist>.*?)(?=[:.,]|$)"""),
                        Regex("""^\d+\.\s*(\*\*)?"(?<song>.*?)".*?(?:(?<=\*\*)\s*(?<artist>[^:]*))?(?=[:.]|$)"""),
                        Regex("""(?<artist>.*?) - ["'](?<song>.*?)['"]"$"""),
                        Regex(""""(?<song>.*?)" - (?<artist>.*?)(?=[:.]|$)"""),
                        Regex("""^\d+\.\s*(?<artist>[^-]+?)\s+-\s+"?(?<song>[^".:]+)"?(?:[:.]|$)""")
                    )

                    for (pattern in patterns) {
                        val match = pattern.find(songLine)

                        if (match != null) {
                            // A group that did not take part in the match, such as the optional
                            // artist in the fourth pattern, comes back null.
                            val artistMatch = match.groups["artist"]
                            val songMatch = match.groups["song"]

                            // A missing artist becomes an empty string, and the joined query '
                            // Xyz' is then trimmed to 'Xyz'.
                            val artistName = artistMatch?.value?.trim() ?: ""
                            val songName = songMatch?.value?.trim() ?: ""

                            openSongSearch(artistName, songName)

                            break
                        }
                    }
                }
            }
            3 -> {
                holder as QuestionViewHolder
                // The cast holds because type 3 is returned only for QuestionMessage.
                val question = message as QuestionMessage
                holder.messageView.text = question.text
                // The listener is set again on every bind, so a recycled cell reports its current
                // question.
                holder.itemView.setOnClickListener {
                    listener.onQuestionTapped(question)
                }
            }
        }
    }
}
