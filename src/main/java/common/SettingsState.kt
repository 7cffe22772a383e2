package common

import com.revenuecat.purchases.models.StoreProduct
import items.SettingsItem

/** The settings screen: the product it offers, its rows and whether the user is premium. */
data class SettingsState(
    val product: StoreProduct?,
    val settingItems: List<SettingsItem>,
    val premium: Boolean
)
