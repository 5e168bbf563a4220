// The ad engine stand-in (see w6/PlayerEngine.kt) under the name the remote config code uses.
package engine

typealias PlayerEngine = w6.PlayerEngine
