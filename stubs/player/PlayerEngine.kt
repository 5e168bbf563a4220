// The ad engine stand-in (see w6/PlayerEngine.kt) under the name the main screen's first part uses.
package player

typealias PlayerEngine = w6.PlayerEngine
