package events

/** Posted (sticky) once the user's purchases are known. */
class PurchasesLoadedEvent
