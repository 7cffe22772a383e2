package items

import androidx.annotation.StringRes

/** One row of the settings list: what it opens and its title. */
data class SettingsItem(val type: ItemType, @StringRes val title: Int)
