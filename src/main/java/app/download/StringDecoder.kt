package app.download

/** Another name of [StringCodec]: the hidden text stays as given. */
typealias StringDecoder = StringCodec
