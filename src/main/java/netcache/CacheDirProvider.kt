package netcache

import android.content.Context

/** Gives the network cache the context whose cache directory it writes under. */
class CacheDirProvider(@JvmField val context: Context)
