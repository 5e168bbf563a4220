package appsupport

import android.content.ClipDescription
import android.net.Uri

/** Content sent by a keyboard below API 25: its URI, description and optional link. */
class ContentInfoBase(
    @JvmField val contentUri: Uri,
    @JvmField val description: ClipDescription,
    @JvmField val linkUri: Uri?,
    @JvmField val kind: Int,
)
