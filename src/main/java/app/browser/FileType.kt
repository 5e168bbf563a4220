package app.browser

/** What a browser entry is: a folder or a file. */
enum class FileType { FOLDER, FILE }
