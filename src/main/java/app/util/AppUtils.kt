package app.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.text.InputFilter
import androidx.fragment.app.Fragment
import app.download.ApiUrls
import app.download.ArtistInfo
import app.download.GenreInfo
import app.download.LocaleHelper
import app.feed.MessageHelper
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication

/** Text input dialogs, links and toasts of the forms, and opening a genre. */
object AppUtils {
    fun showToast(resId: Int) = ToastUtils.show(BaseApplication.appContext, resId)
    fun showTextToast(context: Context, text: String) = ToastUtils.show(context, text)

    fun openUrl(activity: Activity, url: String, isWebUrl: Boolean) = ToastUtils.openUrl(activity, url, isWebUrl)
    fun openPrivacyPolicy(activity: Activity) = openUrl(activity, "${ApiUrls.baseUrl()}/privacy-policy.html", true)

    /** [context] in the language of the device rather than the one chosen in the app. */
    fun getOSLocalizedContext(context: Context?) = context?.let { LocaleHelper.wrapContextWithLocale(it, Resources.getSystem().configuration.locales[0]) }

    /**
     * Asks for a text of [lines] lines, starting from [text], titled [titleRes] as [context] words
     * it. OK hands the trimmed text to [onDone] once it has [minCharactersCount] characters.
     */
    fun editTextDescriptionDialog(
        activity: Activity, titleRes: Int, okRes: Int, onDone: (Any?) -> Unit, lines: Int, text: String?,
        minCharactersCount: Int, maxCharactersCount: Int, context: Context? = activity,
    ) {
        val (input, layout) = ToastUtils.createInputLayout(activity)
        if (lines > 1) {
            input.isSingleLine = false
            input.setLines(lines)
        }
        input.filters = arrayOf(InputFilter.LengthFilter(maxCharactersCount))
        input.setText(text.orEmpty())
        val dialog = AlertDialog.Builder(activity, ToastUtils.dialogTheme).setTitle((context ?: activity).getString(titleRes))
            .setView(layout).setPositiveButton(okRes, null).setNegativeButton(R.string.cancel, null).show()
        // OK keeps the dialog open on a short text, showing its length against the minimum.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val value = input.text.toString().trim()
            if (value.length < minCharactersCount) {
                input.error = "${value.length}/$minCharactersCount"
            } else {
                onDone(value)
                dialog.dismiss()
            }
        }
    }

    fun editTextLocalizedDescriptionDialog(
        activity: Activity, titleRes: Int, okRes: Int, onDone: (Any?) -> Unit, lines: Int, text: String?,
        minCharactersCount: Int, maxCharactersCount: Int, context: Context?,
    ) = editTextDescriptionDialog(activity, titleRes, okRes, onDone, lines, text, minCharactersCount, maxCharactersCount, context)

    /** Opens the list of [item]; a by-country preset opens the chart of the user's country. */
    fun openGenre(item: GenreInfo, fragment: Fragment) {
        if (!fragment.isAdded) return
        val url = when (item.key) {
            "top_by_country" -> ApiUrls.topByCountry()
            "trending_by_country" -> ApiUrls.trendingByCountry()
            else -> item.url.ifEmpty { ArtistInfo.urlFor(item.id) }
        }
        MessageHelper.showLink(url, fragment.getString(item.nameRes))
    }
}
