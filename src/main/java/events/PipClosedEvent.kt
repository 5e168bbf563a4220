package events

/** Posted when the player leaves picture-in-picture. */
class PipClosedEvent
