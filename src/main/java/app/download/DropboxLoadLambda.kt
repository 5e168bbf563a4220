package app.download

import com.dropbox.core.DbxException

class DropboxLoadLambda(val owner: DropboxAccount, val key: String) {
    operator fun invoke(): DropboxLookup {
        // A Dropbox failure comes back as a LoadFailure wrapping the exception rather than being
        // thrown.
        return try {
            LoadSuccess(owner.dropbox.files().getMetadata(key)!!)
        } catch (e: DbxException) {
            LoadFailure(e)
        }
    }
}
