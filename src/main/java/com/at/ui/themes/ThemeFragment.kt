/*
 * Shows the themes as a two-column grid built in code, filled by a coroutine once the view exists.
 * The adapter receives the host ThemesActivity and this fragment. The launcher field handles the
 * custom theme's image: it sets Options.theme to 12 and saves the image on an IO coroutine of the
 * main activity.
 */
package com.at.ui.themes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DensityUtils
import com.at.BaseApplication
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import themes.CustomThemeSaver
import themes.GridSpacingDecoration
import themes.ThemeLoader
import themes.ThemeService
import themes.ThemesAdapter
import java.io.File

/** The themes in two columns (ThemesAdapter); a tap applies one, the custom one (id 12) asks for an image. */
class ThemeFragment : Fragment() {
    /** The image chosen for the custom theme is kept in the app's files and applied. */
    val launchFileSelectorActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data?.toString() ?: return@registerForActivityResult
        // Without a main activity the result is dropped and the theme stays unchanged.
        val activity = BaseApplication.mainActivity ?: return@registerForActivityResult
        // The theme id is set before the image is saved.
        Options.theme = 12
        // The name comes from the uri string's hashCode, so the same uri always maps to the same
        // file and overwrites it. A negative hash gives a name such as "-42.jpg".
        val file = File(requireContext().filesDir, uri.hashCode().toString() + ".jpg")
        // This runs in the main activity's scope, so the save continues after this fragment is
        // gone.
        activity.lifecycleScope.launch(Dispatchers.IO) { CustomThemeSaver(file, activity, uri).save() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, 2)
            // The 8dp gap is converted to pixels for the current screen density.
            addItemDecoration(GridSpacingDecoration(2, DensityUtils.dpToPx(context, 8)))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires the host to be a ThemesActivity; any other host throws
        // ClassCastException.
        val adapter = ThemesAdapter(requireActivity() as ThemesActivity, this)
        (view as RecyclerView).adapter = adapter
        // The view lifecycle's scope cancels the load if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.themes.addAll(ThemeLoader(ThemeService()).load())
            // All themes arrive at once, so the whole grid is redrawn.
            adapter.notifyDataSetChanged()
        }
    }
}
