package com.at

/** Reported when the media store gives no entry to copy a shared file into (ImportSharedMedia). */
class AtEmptyUriException : Exception("no media store entry for the shared file")
