/*
 * Supplies the fixed settings rows for SettingsAdapter, terms of use first and privacy policy
 * second. COUPLE has no row here.
 */
package items

import com.quasarix.ai.R
import javax.inject.Inject

class SettingsItemProvider @Inject constructor() {

    fun provideItems() = listOf(
        SettingsItem(ItemType.TERMS_OF_USE, R.string.settings_terms_of_use),
        SettingsItem(ItemType.PRIVACY_POLICY, R.string.settings_privacy_policy)
    )
}
