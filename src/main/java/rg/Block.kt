package rg

/** A deferred step, run once a dialog or a permission request is answered. */
typealias Block = () -> Any?
