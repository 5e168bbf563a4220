package events

/** Posted to close the open secondary screens (settings); carries nothing. */
class CloseActivitiesEvent
