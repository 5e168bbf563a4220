/*
 * Shows a titleless dialog on a transparent background with the upgrade prompt text followed by a
 * fixed emoji, and its only button just closes it.
 */
package app.playlist.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import atradio.app.R
import atradio.app.databinding.AdvancedFeaturePromptBinding

class AdvancedFeaturePromptDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.advanced_feature_prompt, container, false)
        val binding: AdvancedFeaturePromptBinding = AdvancedFeaturePromptBinding.bind(view)

        // The text comes from the dialog's owner activity; without one, only a space and the emoji
        // are shown.
        val text = dialog?.ownerActivity?.getText(R.string.query_too_long_upgrade) ?:""
        binding.text.text = "$text \uD83D\uDE80"
        // The upgrade button only dismisses the dialog and starts nothing else here.
        binding.upgrade.setOnClickListener { dismiss() }
        return binding.root
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
