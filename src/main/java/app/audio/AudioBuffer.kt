package app.audio

/** What a recognition of recorded audio gives: shazam.MatchResult. */
typealias AudioBuffer = shazam.MatchResult
