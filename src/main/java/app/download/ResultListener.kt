package app.download

/** Receives what a loader finished loading; each kind of result has its own listener type. */
interface ResultListener
