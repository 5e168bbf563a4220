/*
 * Shows the field's text, after the visual filter, in a BasicText whose modifier chain joins the
 * four given modifiers with bring-into-view, vertical scrolling and a draw step. Each new layout
 * is stored in the FieldState and then passed to onLayout. The draw step reads that stored layout
 * back to place the highlight or caret, so nothing is marked until the first layout has run. The
 * class is itself a two-argument function that hands its arguments to the composable lambda.
 */
package app.keyinput

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import editing.SelectionController

/**
 * The inner text field that [ComposeContent] hands to the decoration: the value's text as
 * [visualFilter] shows it, laid out with [style] and the line limits, scrolling with
 * [scrollPosition]. While the field is enabled and editable, the selection's background or the
 * caret is drawn as [selectionController] colours them.
 */
class ContentBlock(
    private val fieldState: FieldState,
    private val style: TextStyle,
    private val minLines: Int,
    private val maxLines: Int,
    private val scrollPosition: ScrollState,
    private val value: TextFieldValue,
    private val visualFilter: VisualTransformation,
    private val firstModifier: Modifier,
    private val secondModifier: Modifier,
    private val thirdModifier: Modifier,
    private val fourthModifier: Modifier,
    private val requester: BringIntoViewRequester,
    private val selectionController: SelectionController,
    private val enabled: Boolean,
    private val readOnly: Boolean,
    private val onLayout: (Any?) -> Any?,
    private val offsetMapping: OffsetMapping,
    private val density: Density,
) : (Any?, Any?) -> Any? {
    private val content: @Composable () -> Unit = {
        BasicText(
            visualFilter.filter(value.annotatedString).text,
            firstModifier.then(secondModifier).then(thirdModifier).then(fourthModifier)
                .bringIntoViewRequester(requester)
                .verticalScroll(scrollPosition)
                .drawWithContent {
                    // Stays null until onTextLayout has stored a result; until then both the
                    // highlight and the caret are skipped.
                    val layout = fieldState.layout()
                    // Selection ends are mapped from the value's offsets to the filtered text's
                    // offsets, because the layout is of the shown text. Using min and max keeps
                    // start at or below end even when the selection runs backwards.
                    val start = offsetMapping.originalToTransformed(value.selection.min)
                    val end = offsetMapping.originalToTransformed(value.selection.max)
                    val marked = enabled && !readOnly && layout != null
                    // The highlight is drawn before drawContent, so the text lies on top of it.
                    if (marked && start != end) drawPath(layout!!.getPathForRange(start, end), selectionController.highlight)
                    drawContent()
                    // A collapsed selection gets a caret instead, drawn after the text so it stays
                    // visible. Its width is 2 dp in pixels, for example 5 px at density 2.5.
                    if (marked && start == end) {
                        val caret = layout!!.getCursorRect(start)
                        drawLine(selectionController.cursorColor, caret.topCenter, caret.bottomCenter, with(density) { 2.dp.toPx() })
                    }
                },
            style,
            onTextLayout = {
                fieldState.layoutResult = it
                onLayout(it)
            },
            maxLines = maxLines,
            minLines = minLines,
        )
    }

    // The composable lambda is a function of the composer and the change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? = (content as (Any?, Any?) -> Any?)(composer, changed)
}
