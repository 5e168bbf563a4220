package audio

/** The audio-attributes builder of API 26 and later: the shared helper's kind 18 (AudioAttributes.Builder). */
typealias AttributesBuilder = menu.SharedHelper
