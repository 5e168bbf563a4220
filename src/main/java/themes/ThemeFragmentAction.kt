/*
 * Runs one of two actions on invoke: type 0 posts a FragmentRunnable for the fragment on the
 * application handler, and any other type opens a chooser for an image.
 */
package themes

import android.content.Intent
import app.database.FragmentRunnable
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.themes.ThemeFragment

class ThemeFragmentAction(val fragment: ThemeFragment, val type: Int) : () -> Unit {
    override fun invoke() {
        when (this.type) {
            0 -> BaseApplication.handler
                .post(FragmentRunnable(this.fragment, 7))

            else -> {
                // Asks for one image stored on the device; the fragment's launcher receives the
                // result.
                val intent =
                    Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT)
                        .putExtra(Intent.EXTRA_LOCAL_ONLY, true).putExtra(
                            Intent.EXTRA_ALLOW_MULTIPLE,
                            false
                        )
                val selectIntent = fragment.launchFileSelectorActivity
                // A fragment without a context falls back to an empty chooser title.
                val title =
                    fragment.context
                        ?.getString(R.string.select_image) ?: ""
                selectIntent.launch(Intent.createChooser(intent, title))
            }
        }
    }
}
