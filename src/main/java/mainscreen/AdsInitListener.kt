package mainscreen

import ads.AdState
import com.at.MainActivity
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Marks the ads SDK ready, for the app and for [activity], once it has started. */
class AdsInitListener(private val activity: MainActivity) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        AdState.ready = true
        activity.adsInitialized = true
    }
}
