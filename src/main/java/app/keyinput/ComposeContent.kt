package app.keyinput

import androidx.compose.foundation.ScrollState as ScrollPosition
import androidx.compose.runtime.internal.composableLambda
import editing.SelectionController
import androidx.compose.foundation.relocation.BringIntoViewRequester as ViewRequester
import androidx.compose.runtime.Composer as UiComposer
import androidx.compose.ui.text.input.TextFieldValue as FieldValue
import androidx.compose.ui.text.input.OffsetMapping as PositionMapping
import androidx.compose.ui.text.input.VisualTransformation as VisualFilter
import androidx.compose.ui.text.TextStyle as LayoutStyle
import androidx.compose.ui.Modifier as UiModifier
import androidx.compose.ui.unit.Density as ScreenDensity

class ComposeContent(
    @JvmField val decoration: (Any?, Any?, Any?) -> Any?,
    @JvmField val changed: Int,
    @JvmField val fieldState: FieldState,
    @JvmField val style: LayoutStyle,
    @JvmField val minLines: Int,
    @JvmField val maxLines: Int,
    @JvmField val scrollPosition: ScrollPosition,
    @JvmField val value: FieldValue,
    @JvmField val visualFilter: VisualFilter,
    @JvmField val firstModifier: UiModifier,
    @JvmField val secondModifier: UiModifier,
    @JvmField val thirdModifier: UiModifier,
    @JvmField val fourthModifier: UiModifier,
    @JvmField val requester: ViewRequester,
    @JvmField val selectionController: SelectionController,
    @JvmField val enabled: Boolean,
    @JvmField val readOnly: Boolean,
    @JvmField val onLayout: (Any?) -> Any?,
    @JvmField val offsetMapping: PositionMapping,
    @JvmField val density: ScreenDensity,
) : (Any?, Any?) -> Any? {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as UiComposer
        // When the masked change bits equal 2 and the composer is skipping, the group is skipped
        // and the previous output is kept.
        if (((changedArg as Number).toInt() and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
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
            // Content is only ever invoked by decoration. Its flags come from changed: for
            // example, 0x10000 shr 12 is 0x10, masked with 0x70 gives 0x10, and or 6 gives 0x16.
            decoration.invoke(content, composer, (changed shr 12 and 0x70) or 6)
        }
        return Unit
    }
}
