package themes

import android.graphics.Bitmap
import app.playback.tasks.ErrorReporter
import app.services.ThemeApplier
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream

class CustomThemeSaver(
    val file: File,
    val activity: MainActivity,
    val url: String
) {
    suspend fun save() {
        // An existing file is applied as is, without downloading the url again.
        if (file.exists()) {
            this.applyCustomTheme()
        } else {
            try {
                // get() blocks the current thread until Glide finishes loading the image.
                val bitmap =
                    Glide.with(this.activity).asBitmap().load(this.url).submit().get() ?: return
                // Quality 100 keeps as much detail as JPEG allows.
                // An image written only in part (a full disk) is deleted, so the next save loads it anew.
                FileOutputStream(this.file).use { out ->
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) { file.delete(); error("Image not written: $file") }
                }
                this.applyCustomTheme()
            } catch (e: Throwable) {
                // Any failure is reported and the current theme stays in place.
                ErrorReporter.reportError(e, false, arrayOf<Array<String>>())
            }
        }
    }

    private fun applyCustomTheme() {
        Options.customTheme = file.absolutePath
        // The look switched by the pick may have made the main screen anew: the live one takes it.
        ThemeApplier.applyTheme(BaseApplication.mainActivity ?: activity)
    }
}
