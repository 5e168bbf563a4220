package app.ui.listeners

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options

/** Toasts, simple dialogs and links, shown from any thread on the main thread. */
object ToastUtils {
    private const val SITE = "https://www.vendor.example"
    private val mainHandler = Handler(Looper.getMainLooper())
    private var last: Toast? = null

    /** The application context, for toasts that outlive any activity. */
    class AppToasts(base: Context) : ContextWrapper(base) {
        fun showError() = show(this, R.string.error)
        fun showUnavailable() = show(this, R.string.not_found)
    }

    val instance get() = AppToasts(BaseApplication.appContext!!)
    val shared get() = instance

    val vibrationPattern = longArrayOf(0, 250, 250, 250)
    val vibratePattern get() = vibrationPattern

    val dialogTheme
        get() = if (Options.light) android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
        else android.R.style.Theme_DeviceDefault_Dialog_Alert

    /** Shows [text], or the string [resId] when [text] is null, replacing the previous toast. */
    fun show(context: Context?, text: CharSequence?, resId: Int, duration: Int) {
        val appContext = context?.applicationContext ?: return
        val message = text ?: if (resId != 0) appContext.getString(resId) else return
        mainHandler.post {
            last?.cancel()
            last = Toast.makeText(appContext, message, duration).apply { show() }
        }
    }

    fun show(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT) = show(context, null, resId, duration)
    fun show(context: Context?, duration: Int, text: CharSequence?) = show(context, text, 0, duration)
    fun show(context: Context?, text: CharSequence?) = show(context, text, 0, Toast.LENGTH_SHORT)

    /** The string [resId] for about [durationMs] ms: a long toast past 2 s. [mask] tells the arguments left out. */
    fun show(context: Context?, resId: Int, durationMs: Int, @Suppress("UNUSED_PARAMETER") mask: Int) =
        show(context, null, resId, if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)

    fun showToast(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT) = show(context, null, resId, duration)
    fun showToast(context: Context?, duration: Int, text: CharSequence?) = show(context, text, 0, duration)
    fun showToast(context: Context?, text: CharSequence?) = show(context, text, 0, Toast.LENGTH_SHORT)

    fun showMessage(context: Context?, resId: Int, duration: Int) = show(context, null, resId, duration)
    fun showMessage(context: Context?, duration: Int, text: CharSequence?) = show(context, text, 0, duration)
    fun showMessage(context: Context?, text: CharSequence?) = show(context, text, 0, Toast.LENGTH_SHORT)

    fun showText(context: Context?, duration: Int, text: CharSequence?) = show(context, text, 0, duration)
    fun showToastRes(context: Context?, resId: Int, duration: Int) = show(context, null, resId, duration)
    fun showResource(context: Context?, resId: Int, duration: Int) = show(context, null, resId, duration)
    fun showExplainer(context: Context?, resId: Int, duration: Int) = show(context, null, resId, duration)
    fun showNotice(resId: Int) = show(BaseApplication.appContext, null, resId, Toast.LENGTH_LONG)

    fun cancel() = mainHandler.post { last?.cancel() }
    fun dismissAll() = cancel()

    /** A message with OK, which runs [listener], and Cancel. */
    fun showDialog(context: Context, message: CharSequence, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context, dialogTheme).setMessage(message)
            .setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, null).show()
    }

    /** Shows [dialog] while [activity] is alive. */
    fun showDialog(activity: Activity?, dialog: Dialog) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) dialog.show()
    }

    /**
     * Asks [message] with two buttons. The positive one runs [callback], or [otherCallback] when
     * there is no callback; the negative one runs [otherCallback]. A [force]d dialog cannot be
     * cancelled by back or outside taps.
     */
    fun showConfirmDialog(
        context: Context, message: Int, callback: DialogInterface.OnClickListener?,
        otherCallback: DialogInterface.OnClickListener?, positiveResId: Int, negativeResId: Int, force: Boolean
    ) {
        AlertDialog.Builder(context, dialogTheme).setMessage(message)
            .setPositiveButton(positiveResId, callback ?: otherCallback).setNegativeButton(negativeResId, otherCallback)
            .setCancelable(!force).show()
    }

    /** An edit field with the dialog margins, and the view to put into a dialog. */
    fun createInputLayout(context: Context): Pair<EditText, View> {
        val margin = (20 * context.resources.displayMetrics.density).toInt()
        val editText = EditText(context).apply { setSingleLine() }
        val layout = FrameLayout(context).apply { setPadding(margin, margin / 2, margin, 0); addView(editText) }
        return editText to layout
    }

    /**
     * Opens [url] in a viewer. A web url without a scheme gets https; [newTask] and [clearTop]
     * add those flags; [chooser] lets the user pick the app. Without a viewer the link is shown.
     */
    fun openUrl(
        context: Context?, url: String, isWebUrl: Boolean = false, newTask: Boolean = false,
        chooser: Boolean = false, clearTop: Boolean = false
    ) {
        if (context == null) return
        val uri = Uri.parse(if (isWebUrl && !url.startsWith("http")) "https://$url" else url)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (chooser) intent = Intent.createChooser(intent, null)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            show(context, context.getString(R.string.open_link_in_browser).format(url))
        }
    }

    fun openFaq() = openUrl(BaseApplication.mainActivity, "$SITE/faq.html", isWebUrl = true)
    fun showCopyrightInfo(context: Context) = openUrl(context, "$SITE/copyright.html", isWebUrl = true)
    fun showCopyrightInformation(context: Context) = showCopyrightInfo(context)
}
