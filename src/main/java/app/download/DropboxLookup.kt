package app.download

import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.Metadata

/** The outcome of a Dropbox lookup (DropboxLoadLambda): [LoadSuccess] or [LoadFailure]. */
sealed class DropboxLookup

/** A lookup that found [metadata]. */
class LoadSuccess(val metadata: Metadata) : DropboxLookup()

/** A lookup that failed with [error]. */
class LoadFailure(val error: DbxException) : DropboxLookup()
