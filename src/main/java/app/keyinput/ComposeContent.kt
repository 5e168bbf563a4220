/*
 * Hands a text field's inner content to a decoration function as a composable lambda. When invoked
 * with a composer and change flags, it either skips the whole group or wraps every captured field
 * parameter in a ContentBlock. That block becomes a tracked composable lambda, which is passed to
 * decoration along with the composer and a derived change mask. No state is kept between calls;
 * everything comes from the constructor fields.
 */
package app.keyinput

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.internal.composableLambda
import editing.SelectionController
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density

class ComposeContent(
    @JvmField val decoration: (Any?, Any?, Any?) -> Any?,
    @JvmField val changed: Int,
    @JvmField val fieldState: FieldState,
    @JvmField val style: TextStyle,
    @JvmField val minLines: Int,
    @JvmField val maxLines: Int,
    @JvmField val scrollPosition: ScrollState,
    @JvmField val value: TextFieldValue,
    @JvmField val visualFilter: VisualTransformation,
    @JvmField val firstModifier: Modifier,
    @JvmField val secondModifier: Modifier,
    @JvmField val thirdModifier: Modifier,
    @JvmField val fourthModifier: Modifier,
    @JvmField val requester: BringIntoViewRequester,
    @JvmField val selectionController: SelectionController,
    @JvmField val enabled: Boolean,
    @JvmField val readOnly: Boolean,
    @JvmField val onLayout: (Any?) -> Any?,
    @JvmField val offsetMapping: OffsetMapping,
    @JvmField val density: Density,
) : (Any?, Any?) -> Any? {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        // Compose's skip rule applies here: if the masked flags equal 2 and the composer reports
        // skipping, the group is skipped and the decoration is not called again.
        if (((changedArg as Number).toInt() and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Wrapping under a fixed key with tracking on lets recomposition find the same lambda
            // group each time.
            val content = composableLambda(
                composer,
                2032502107,
                true,
                ContentBlock(
                    fieldState, style, minLines, maxLines, scrollPosition, value, visualFilter,
                    firstModifier, secondModifier, thirdModifier, fourthModifier, requester,
                    selectionController, enabled, readOnly, onLayout, offsetMapping, density,
                ),
            )
            // The mask passed to decoration comes from bits of the captured changed value. For
            // example, changed = 0x10000 gives 0x10000 shr 12 = 0x10, then 0x10 and 0x70 = 0x10,
            // then or 6 = 0x16.
            decoration.invoke(content, composer, (changed shr 12 and 0x70) or 6)
        }
        return Unit
    }
}
