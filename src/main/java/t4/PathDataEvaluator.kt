package t4

import android.animation.TypeEvaluator
import androidx.core.graphics.PathParser

/**
 * Animates path data: each value is the start path moved the fraction of the way to the end path.
 * The two paths must be able to morph into each other. One node array is reused for every value.
 */
class PathDataEvaluator : TypeEvaluator<Array<PathParser.PathDataNode>> {
    private var nodes: Array<PathParser.PathDataNode>? = null

    override fun evaluate(
        fraction: Float,
        start: Array<PathParser.PathDataNode>,
        end: Array<PathParser.PathDataNode>,
    ): Array<PathParser.PathDataNode> {
        require(PathParser.canMorph(start, end)) { "Can't interpolate between two incompatible pathData" }
        val out = nodes?.takeIf { PathParser.canMorph(it, start) } ?: PathParser.deepCopyNodes(start).also { nodes = it }
        PathParser.interpolatePathDataNodes(out, fraction, start, end)
        return out
    }
}
