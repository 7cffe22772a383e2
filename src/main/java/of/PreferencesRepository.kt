/*
 * Keeps the app's flags, counters and install id in one private SharedPreferences file. Each
 * method reads or writes a single key and falls back to false or 0 when that key was never
 * written. deviceId makes and saves a random UUID on its first call, under the instance lock, so
 * concurrent first calls get the same id. Writes go through the KTX edit helper, which applies
 * them asynchronously while later reads already see them.
 */
package of

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/** The app's flags and counters, kept in SharedPreferences. */
@Singleton
class PreferencesRepository @Inject constructor(app: Application) {

    /**
     * Every key below lives in this one file, so the key names must stay distinct.
     */
    private val preferences = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /** This install's id, sent with every backend call; made once. */
    @Synchronized
    fun deviceId(): String = preferences.getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { id -> preferences.edit { putString(DEVICE_ID, id) } }

    fun markOnboardingCompleted() = preferences.edit { putBoolean(ONBOARDING_COMPLETED, true) }

    fun isOnboardingCompleted() = preferences.getBoolean(ONBOARDING_COMPLETED, false)

    fun isDiscountShown() = preferences.getBoolean(DISCOUNT_SHOWN, false)

    fun markAsRated() = preferences.edit { putBoolean(RATED, true) }

    fun isRateUsDone() = preferences.getBoolean(RATED, false)

    fun markRateUsShown() = preferences.edit { putBoolean(RATE_US_SHOWN, true) }

    fun isRateUsShown() = preferences.getBoolean(RATE_US_SHOWN, false)

    fun getQuotaUsed() = preferences.getInt(QUOTA_USED, 0)

    fun createdCount() = preferences.getInt(CREATED_COUNT, 0)

    fun getDailyLimitCounter() = preferences.getInt(DAILY_LIMIT_COUNTER, 0)

    /**
     * The count is stored exactly as given; nothing here resets it or checks its range.
     */
    fun setDailyLimitCounter(count: Int) = preferences.edit { putInt(DAILY_LIMIT_COUNTER, count) }

    fun saveNotificationPermissionDenied() = preferences.edit { putBoolean(NOTIFICATION_DENIED, true) }

    fun isNotificationPermissionDenied() = preferences.getBoolean(NOTIFICATION_DENIED, false)

    /**
     * Renaming a key string strands any value already stored under the old name.
     */
    private companion object {
        const val DEVICE_ID = "device_id"
        const val ONBOARDING_COMPLETED = "onboarding_completed"
        const val DISCOUNT_SHOWN = "discount_shown"
        const val RATED = "rated"
        const val RATE_US_SHOWN = "rate_us_shown"
        const val QUOTA_USED = "quota_used"
        const val CREATED_COUNT = "created_count"
        const val DAILY_LIMIT_COUNTER = "daily_limit_counter"
        const val NOTIFICATION_DENIED = "notification_permission_denied"
    }
}
