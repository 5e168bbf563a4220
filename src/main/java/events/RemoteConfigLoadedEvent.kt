package events

/** Posted (sticky) with the remote configuration text once it is fetched. */
class RemoteConfigLoadedEvent(val config: String)
