package offline

/** The list of tracks kept on the device. */
typealias OfflineListAdapter = app.offline.OfflineListAdapter
