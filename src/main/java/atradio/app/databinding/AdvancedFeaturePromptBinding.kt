/*
 * Builds the prompt's view holder from an already inflated layout, looking up its two child views
 * by id.
 */
package atradio.app.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import atradio.app.R

/**
 * The views of advanced_feature_prompt.
 */
class AdvancedFeaturePromptBinding(
    val root: LinearLayout,
    val text: TextView,
    val upgrade: Button,
) {
    companion object {
        /**
         * The cast fails unless view is a LinearLayout, and an id missing from it fails the
         * non-null constructor check.
         */
        fun bind(view: View): AdvancedFeaturePromptBinding =
            AdvancedFeaturePromptBinding(view as LinearLayout, view.findViewById(R.id.text), view.findViewById(R.id.upgrade))
    }
}
