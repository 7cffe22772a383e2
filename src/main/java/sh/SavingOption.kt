package sh

/** The save-all choice: [image4k] true for the 4K photos. */
data class SavingOption(val image4k: Boolean)
