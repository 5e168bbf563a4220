/*
 * Immutable theme entry; the adapter treats -1 and an empty url as absent.
 */
package themes

data class Theme(
    val nameId: Int = -1,
    val name: String = "",
    val resourceId: Int = -1,
    val color: Int = -1,
    val url: String = "",
    val id: Int = -1,
    val transparency: Int = 19,
    val blur: Int = 0
)
