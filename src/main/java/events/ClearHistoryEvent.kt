package events

/** Posted (sticky) after the history was cleared, so the lists that show it reload. */
class ClearHistoryEvent
