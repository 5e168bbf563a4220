package scopes

/** Lifecycle scopes and coroutine launches: the same as analytics.Analytics. */
typealias ScopeUtils = analytics.Analytics
