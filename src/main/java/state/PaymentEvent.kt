package state

/** The Zotlo card form of a new pack: generation running ([isLoading]), the form loading ([isProcessing]). */
data class PaymentEvent(val isLoading: Boolean = false, val isProcessing: Boolean = false)
