package events

/** Posted when the offline tab's lists must load their tracks again (as after a new sort order). */
class ReloadOfflineAdaptersEvent
