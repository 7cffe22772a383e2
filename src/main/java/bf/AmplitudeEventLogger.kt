package bf

import android.app.Application
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.quasarix.ai.R
import javax.inject.Inject
import javax.inject.Singleton

/** Sends the app's analytics events to Amplitude; its server URL is the "amplitude.url" setting, else the app's default. */
@Singleton
class AmplitudeEventLogger @Inject constructor(app: Application) {

    private val amplitude = Amplitude(
        Configuration(
            apiKey = app.getString(R.string.amplitude_api_key),
            context = app,
            serverUrl = System.getProperty("amplitude.url") ?: app.getString(R.string.amplitude_url),
            enableAutocaptureRemoteConfig = false
        )
    )

    fun logEvent(event: AnalyticsEvent, eventProperties: Map<String, Any?> = emptyMap()) {
        amplitude.track(event.name, eventProperties)
    }
}
