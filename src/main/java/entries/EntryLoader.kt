package entries

/** Loads the emoji metadata an emoji2 config is made with. */
typealias EntryLoader = androidx.emoji2.text.EmojiCompat.MetadataRepoLoader
