/*
 * Runs QueryTask for the query on Dispatchers.IO and returns its result.
 */
package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import n7.QueryTask

val queryLambda: suspend (String) -> Any? = {
     query -> withContext(Dispatchers.IO, QueryTask(0, query))
}
