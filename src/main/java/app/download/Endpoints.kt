package app.download

/** Another name of [StringCodec] for hidden paths: the text stays as given. */
object Endpoints {
    fun path(text: String) = StringCodec.decode(text)
}
