package app.download

/** Another name of [StringCodec]: the hidden text stays as given. */
object Resources2 {
    fun resolve(text: String) = StringCodec.decode(text)
    fun string(text: String) = StringCodec.decode(text)
}
