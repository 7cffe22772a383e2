package cf

/** How a purchase is paid: the store, or the web card form. */
enum class PurchaseSource(val value: String) {
    STORE("store"),
    CREDIT_CARD("creditCard");

    companion object {
        /** The source the backend names; the store where it names none we know. */
        fun from(value: String?) = entries.firstOrNull { it.value == value } ?: STORE
    }
}
