package app.event

/** Posted on the EventBus after the track table was synced with the device's media files. */
class RefreshEvent
