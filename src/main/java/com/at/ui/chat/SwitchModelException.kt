package com.at.ui.chat

/** The current chat model could not answer, so the next one is asked. */
class SwitchModelException : Exception()
