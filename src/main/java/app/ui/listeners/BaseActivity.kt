package app.ui.listeners

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.download.LocaleHelper

/** The base of the app's screens: each one shows in the language chosen in the options. */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleHelper.applyLocaleOption(this)
        super.onCreate(savedInstanceState)
    }
}
