/*
 * Lists a Dropbox folder and creates shared links. Both paths build a DbxClientV2 from the request
 * config for the saved token and from the credential that storedCredential parses out of the
 * options. listFolder collects the account's entries for a path and returns the folders ahead of
 * all other entries, with each group sorted by its own ItemComparator. resolveSharedLink returns
 * the link URL for a path. When no credential can be read, both give an empty result instead of
 * failing.
 */
package app.download

import app.browser.FileItem
import app.browser.FileType
import app.playback.tasks.ErrorReporter
import com.at.components.options.Options
import com.dropbox.core.DbxException
import com.dropbox.core.json.JsonReadException
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.util.LangUtil
import com.dropbox.core.v2.DbxClientV2
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParseException
import java.io.IOException
import java.util.regex.Pattern
import sorting.ItemComparator

class CloudFolderLister {

    /**
     * This must run in a coroutine because the entries arrive through a suspending collect. With
     * no credential nothing is collected, so the empty list is returned at once, before any
     * sorting.
     */
    suspend fun listFolder(folderPath: String): List<FileItem> {
        val items = java.util.ArrayList<FileItem>()

        val tokenValue = AppSettings.dropboxToken.value
        val tokenHolder = DropboxServers.requestConfig(tokenValue)

        val credential = storedCredential()

        if (credential != null) {
            val connection = DbxClientV2(tokenHolder, credential)
            val account = DropboxAccount(connection)
            account.folderEntries(folderPath).collect { items.add(it) }
        }

        if (items.isEmpty()) {
            return items
        }

        val folders = java.util.ArrayList<FileItem>()
        val files = java.util.ArrayList<FileItem>()

        for (item in items) {
            if (item.kind == FileType.FOLDER) {
                folders.add(item)
            } else {
                files.add(item)
            }
        }

        // sortedWith is stable and returns a new list, so entries the comparator treats as equal
        // keep the order in which the account listed them.
        val sortedFolders = folders.sortedWith(ItemComparator(9))

        val sortedFiles = files.sortedWith(ItemComparator(10))

        // Folders come first, followed by the files
        return sortedFolders + sortedFiles
    }

    companion object {
        /**
         * Kotlin lazy calls DefaultValueSupplier.KEY_28 only on the first read of value and keeps
         * what it returns. The default lazy mode is synchronized, so concurrent first reads still
         * run it only once.
         */
        @JvmField
        val dispatcherScope = lazy(DefaultValueSupplier.KEY_28)

        /**
         * A null path is sent as an empty string. Only DbxException is caught; it is reported
         * without crashing and leaves the result empty. A response with no URL also yields the
         * empty string.
         */
        fun resolveSharedLink(path: String?): String {
            val tokenValue = AppSettings.dropboxToken.value
            val tokenHolder = DropboxServers.requestConfig(tokenValue)

            val credential = storedCredential()
            var result = ""

            if (credential != null) {
                val connection = DbxClientV2(tokenHolder, credential)
                val client = connection.sharing()

                try {
                    val string = path ?: ""
                    // Collapse doubled single quotes before asking for the link
                    val fixedValue = if (string.contains("''", false)) {
                        // For example, a path of /Rock''s is sent to createSharedLink as /Rock's.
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
        fun storedCredential(): DbxCredential? {
            // An empty option skips parsing and returns null without reporting anything.
            if (Options.dropbox.length > 0) {
                return try {
                    val reader = DbxCredential.Reader
                    val s = AppUtils.decode(Options.dropbox)
                    val credential = try {
                        // The finally block closes the parser whether readFully succeeds or
                        // throws.
                        val parser = JsonFactory().createParser(s)
                        try {
                            reader.readFully(parser)
                        } finally {
                            parser.close()
                        }
                    } catch (e: JsonParseException) {
                        // Jackson parse errors become JsonReadException, so the outer catch
                        // reports them like any other read failure and returns null.
                        throw JsonReadException.fromJackson(e)
                    } catch (e: IOException) {
                        throw LangUtil.mkAssert("IOException reading from String", e)
                    }
                    credential
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                    null
                }
            }
            return null
        }
    }
}
