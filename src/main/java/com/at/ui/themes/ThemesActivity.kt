package com.at.ui.themes

import android.os.Bundle
import app.ui.listeners.BaseActivity
import atradio.app.R

/** The themes screen: it holds the themes list (ThemeFragment), where a tap applies a theme. */
class ThemesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.themes)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ThemeFragment()).commit()
        }
    }
}
