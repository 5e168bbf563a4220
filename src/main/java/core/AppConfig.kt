package core

/** Whether debug features are on: mainscreen.DebugFlags. */
typealias AppConfig = mainscreen.DebugFlags
