package installer

/** Told the result code of a profile install, with its data (a Throwable for codes 6 to 8). */
interface InstallResultCallback {
    fun onReceiveResult(resultCode: Int, value: Any?)
}
