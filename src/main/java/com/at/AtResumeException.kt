package com.at

/** Reported when the framework's part of MainActivity.onResume throws, so the report names where it happened. */
class AtResumeException : IllegalStateException("MainActivity.onResume failed")
