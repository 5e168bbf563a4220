package tools

import util.BuildChecks

/** Testers are the devices of the store's test lab: they see the diagnostic menu items. */
object TesterCheck {
    fun isTester() = BuildChecks.isTestDevice()
}
