package variants

import androidx.emoji2.text.DefaultEmojiCompatConfig

/** emoji2's helper for reading font provider packages: [kind] 0 is the API 28 one, any other the API 19 one. */
fun ApiVariant(kind: Int): DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper =
    if (kind == 0) DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() else DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API19()
