package inputcontent

/** Content sent by a keyboard, from API 25 on. */
typealias ContentInfoApi25 = android.view.inputmethod.InputContentInfo
