package viewsupport

import androidx.core.view.ContentInfoCompat
import androidx.core.view.WindowInsetsCompat

/** Window insets (androidx.core), and their builder, which picks its implementation by API level itself. */
typealias CompatSnapshot = WindowInsetsCompat
typealias SnapshotBuilder = WindowInsetsCompat.Builder
typealias SnapshotBuilderApi30 = WindowInsetsCompat.Builder
typealias SnapshotBuilderApi29 = WindowInsetsCompat.Builder
typealias SnapshotBuilderBase = WindowInsetsCompat.Builder

/** The builder of a received content item (androidx.core), for every API level. */
typealias ClipContentBuilderApi31 = ContentInfoCompat.Builder
typealias ClipContentBuilderBase = ContentInfoCompat.Builder

/** What adds items to a menu host's menu and handles their clicks. */
typealias MenuContributor = androidx.core.view.MenuProvider
