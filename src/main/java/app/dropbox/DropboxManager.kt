package app.dropbox

import app.download.AppSettings
import app.download.CloudFolderLister
import app.download.DropboxServers
import com.dropbox.core.v2.DbxClientV2

object DropboxManager {
    /** The client of the Dropbox account signed in with the stored credential, null when none is. */
    fun getInstance(): DbxClientV2? = CloudFolderLister.storedCredential()?.let {
        DbxClientV2(DropboxServers.requestConfig(AppSettings.dropboxToken.value), it)
    }
}
