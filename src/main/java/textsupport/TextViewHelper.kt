package textsupport

/** Makes a TextView show emoji with emoji2. */
typealias TextViewHelper = androidx.emoji2.viewsintegration.EmojiTextViewHelper
