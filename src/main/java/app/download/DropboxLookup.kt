package app.download

import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.Metadata

/** The outcome of a Dropbox lookup (DropboxLoadLambda): [LoadSuccess] or [FolderBrowser]. */
sealed class FileType

/** A lookup that found [metadata]. */
class LoadSuccess(val metadata: Metadata) : FileType()

/** A lookup that failed with [error]. */
class FolderBrowser(val error: DbxException) : FileType()
