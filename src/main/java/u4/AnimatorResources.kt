package u4

import android.R.attr

/**
 * The attributes the elements of animator XML are read with, at the indexes the parser reads. Each
 * list is in ascending id order, as obtainAttributes needs.
 */
object AnimatorResources {
    val STYLEABLE_ANIMATOR = intArrayOf(
        attr.interpolator, attr.duration, attr.startOffset, attr.repeatCount, attr.repeatMode,
        attr.valueFrom, attr.valueTo, attr.valueType,
    )
    val STYLEABLE_ANIMATOR_SET = intArrayOf(attr.ordering)
    val STYLEABLE_PROPERTY_VALUES_HOLDER = intArrayOf(attr.valueFrom, attr.valueTo, attr.valueType, attr.propertyName)
    val STYLEABLE_KEYFRAME = intArrayOf(attr.value, attr.interpolator, attr.valueType, attr.fraction)
    val STYLEABLE_PROPERTY_ANIMATOR = intArrayOf(attr.propertyName, attr.pathData, attr.propertyXName, attr.propertyYName)
}
