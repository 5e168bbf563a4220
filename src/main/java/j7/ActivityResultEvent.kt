package j7

/** Posted when a screen started for result (request 25010) comes back with a result. */
class ActivityResultEvent
