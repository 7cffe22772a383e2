/*
 * Holds the last fetched config map and reads every setting from it through typed helpers. Each
 * helper falls back to a fixed default when the key is missing or holds another type. fetch
 * replaces the map whole and only on success, so until the first success the getters return
 * defaults, and after a failure they keep the previous values.
 */
package rf

import android.app.Application
import cf.LandingPage
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.remoteConfig.FetchRemoteConfigRequest
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/** The backend's config values (POST config), fetched at the start; the defaults below stand where it gives none. */
@Singleton
class RemoteConfigRepository @Inject constructor(private val apiService: ApiService, private val app: Application) {

    /**
     * Volatile so that a map swapped in by fetch on one thread is seen by getters on others; the
     * map is replaced, never edited.
     */
    @Volatile
    private var values: Map<String, Any> = emptyMap()

    suspend fun fetch() {
        // versionName can be null, hence orEmpty; the language sent is the default locale's code,
        // such as "en".
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
        runCatching { apiService.remoteConfig(FetchRemoteConfigRequest(Locale.getDefault().language, version)) }
            .getOrNull()?.config?.let { values = it }
    }

    /**
     * Accepting any Number covers values that arrive as Double: 3.0 gives 3, and 3.9 truncates to
     * 3.
     */
    private fun int(key: String, default: Int) = (values[key] as? Number)?.toInt() ?: default

    private fun boolean(key: String, default: Boolean) = values[key] as? Boolean ?: default

    private fun string(key: String, default: String) = values[key] as? String ?: default

    /**
     * Non-string entries are dropped instead of failing: ["a", 1] gives ["a"], and a value that is
     * not a list gives the default.
     */
    private fun strings(key: String, default: List<String>) =
        (values[key] as? List<*>)?.filterIsInstance<String>() ?: default

    fun isPremium() = boolean("premiumEnabled", true)

    fun dailyLimit() = int("dailyLimit", 3)

    fun premiumLimit() = int("premiumLimit", 30)

    fun getDailyStylingLimit() = int("dailyStylingLimit", 3)

    fun getQuotaLimit() = int("quotaLimit", 3)

    fun getMaxFreeQuota() = int("maxFreeQuota", 3)

    fun isResultLandingEnabled() = boolean("resultLandingEnabled", false)

    fun getResultLandingDelay() = int("resultLandingDelay", 3)

    fun isSave4kEnabled() = boolean("save4kEnabled", false)

    fun isSaveAll4kEnabled() = boolean("saveAll4kEnabled", false)

    fun expiredReceiptDays() = int("expiredReceiptDays", 3).toLong()

    val closeButtonDelaySeconds get() = int("closeButtonDelaySeconds", 3)

    fun minPhotoCount() = int("minPhotoCount", 10)

    fun maxPhotoCount() = int("maxPhotoCount", 20)

    fun getAvatarPhotosQuantity() = int("avatarPhotosQuantity", 10)

    fun getAvatarWeight() = int("avatarWeight", 1)

    fun getMinFaceSize() = (values["minFaceSize"] as? Number)?.toFloat() ?: 0.15f

    fun isFaceCroppingEnabled() = boolean("faceCroppingEnabled", true)

    fun maxSelectableStyles() = int("maxSelectableStyles", 5)

    fun getAvatarCount() = int("avatarCount", 50)

    fun getScrollType() = int("scrollType", 0)

    /**
     * Matches the enum by exact name; a missing or unknown name falls back to SUBSCRIPTION.
     */
    fun getLandingPage() = LandingPage.entries.firstOrNull { it.name == values["landingPage"] } ?: LandingPage.SUBSCRIPTION

    fun getProductId() = string("productId", "quasarix.weekly")

    fun productIds() = strings("productIds", listOf("quasarix.weekly", "quasarix.yearly"))

    fun subscriptionProductIds() = strings("subscriptionProductIds", listOf("quasarix.monthly", "quasarix.yearly"))

    fun getFullAccessProductIds() = strings("fullAccessProductIds", listOf("quasarix.weekly", "quasarix.yearly"))

    fun getLandingProductId() = string("landingProductId", "quasarix.yearly")

    fun getLandingProductIds() = strings("landingProductIds", listOf("quasarix.weekly", "quasarix.yearly"))

    fun getSettingsProductId() = string("settingsProductId", "quasarix.yearly")

    fun getExpiredSubscriptionLandingProducts() =
        strings("expiredSubscriptionLandingProducts", listOf("quasarix.yearly", "quasarix.yearly.discount"))

    /**
     * Empty by default, so without config AvatarPackageDecider offers no packs on either tier.
     */
    fun standardPackageIds() = strings("standardPackageIds", emptyList())

    fun premiumPackageIds() = strings("premiumPackageIds", emptyList())
}
