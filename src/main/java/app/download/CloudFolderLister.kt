package app.download

import app.browser.FileItem
import app.browser.ItemKind
import app.playback.tasks.ErrorReporter
import auth.TokenHolder
import bridge.ClientBridge
import client.DropboxClient
import com.at.components.options.Options
import com.dropbox.core.DbxException
import com.dropbox.core.json.JsonReadException
import com.fasterxml.jackson.core.JsonParseException
import credentials.DropboxConfig
import java.io.IOException
import java.util.regex.Pattern
import requests.RequestFactory
import sorting.ItemComparator
import ui.BottomSheetUtils

class CloudFolderLister {

    suspend fun listFolder(folderPath: String): List<FileItem> {
        val items = java.util.ArrayList<FileItem>()

        val tokenValue = AppSettings.dropboxToken.value as String
        val tokenHolder = TokenHolder(tokenValue)

        val dropboxClient = createDropboxClient()

        if (dropboxClient != null) {
            val connection = RequestFactory(tokenHolder, dropboxClient)
            val completionHandler = ActionHelper(connection)
            completionHandler.folderEntries(folderPath).collect { items.add(it) }
        }

        if (items.isEmpty()) {
            return items
        }

        val folders = java.util.ArrayList<FileItem>()
        val files = java.util.ArrayList<FileItem>()

        for (item in items) {
            if (item.kind == ItemKind.FOLDER) {
                folders.add(item)
            } else {
                files.add(item)
            }
        }

        val sortedFolders = folders.sortedWith(ItemComparator(9))

        val sortedFiles = files.sortedWith(ItemComparator(10))

        // Folders come first, followed by the files
        return sortedFolders + sortedFiles
    }

    companion object {
        @JvmField
        val dispatcherScope = lazy(ListerValueSupplier.KEY_28)

        fun resolveSharedLink(s: String?): String {
            val tokenValue = AppSettings.dropboxToken.value as String
            val tokenHolder = TokenHolder(tokenValue)

            val dropboxClient = createDropboxClient()
            var result = ""

            if (dropboxClient != null) {
                val connection = ClientBridge(tokenHolder, dropboxClient)
                val client = DropboxClient(connection)

                try {
                    val string = s ?: ""
                    // Collapse doubled single quotes before asking for the link
                    val fixedValue = if (string.contains("''", false)) {
                        val pattern = Pattern.compile("''")
                        val matcher = pattern.matcher(string)
                        matcher.replaceAll("'")
                    } else {
                        string
                    }

                    val sharedLink = client.createSharedLink(fixedValue)
                    val url = sharedLink?.url
                    if (url != null) {
                        result = url
                    }
                } catch (e: DbxException) {
                    ErrorReporter.reportError(e, false)
                }
            }

            return result
        }

        // Reads the stored Dropbox credentials from the options, or null if none are usable
        fun createDropboxClient(): DropboxConfig? {
            if (Options.dropbox.length > 0) {
                return try {
                    val reader = DropboxConfig.reader
                    val s = AppUtils.decode(Options.dropbox)
                    val o: Any = try {
                        val parser = com.dropbox.core.json.a_2.d.t(s)
                        try {
                            reader.f(parser)
                        } finally {
                            parser.close()
                        }
                    } catch (e: JsonParseException) {
                        throw JsonReadException.b(e)
                    } catch (e: IOException) {
                        throw BottomSheetUtils.assertionFailure("IOException reading from String", e)
                    }
                    o as DropboxConfig
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                    null
                }
            }
            return null
        }
    }
}
