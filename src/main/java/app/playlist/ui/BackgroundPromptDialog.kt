/*
 * Shows a titleless prompt on a transparent background with an image loaded through Glide and a
 * control that only closes the dialog.
 */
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
import com.bumptech.glide.load.engine.DiskCacheStrategy

class BackgroundPromptDialog : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.background_prompt_view, container, false)
        // Glide ties the load to this fragment's lifecycle; ALL caches both source and decoded
        // data on disk, a failed load shows the empty drawable, and the image is center-cropped to
        // the view.
        Glide.with(this)
            .load(R.drawable.free_music_download_at_player)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.empty)
            .centerCrop()
            .into(view.findViewById<ImageView>(R.id.bp_icon))

        // Tapping allow only dismisses the dialog.
        view.findViewById<TextView>(R.id.bp_allow).setOnClickListener { dismiss() }

        return view
    }
}
