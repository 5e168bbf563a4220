package app.playlist.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import atradio.app.R
import com.bumptech.glide.Glide

class BackgroundPromptDialog : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Features must be requested before the window's content is set.
        j0?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        j0?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.background_prompt_view, container, false)
        // Glide.with(this) ties the image load to this fragment's lifecycle, so it stops when the
        // fragment goes away.
        Glide.with(this)
            .load(R.drawable.free_music_download_at_player)
            .f(b9.p_2.a)
            .g(R.drawable.empty)
            .e()
            .into(view.findViewById<ImageView>(R.id.bp_icon))

        // bp_allow only closes the dialog.
        view.findViewById<TextView>(R.id.bp_allow).setOnClickListener { dismiss() }

        return view
    }
}
