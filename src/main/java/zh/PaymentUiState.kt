package zh

/** The Zotlo card form of an unpaid task: whether the form is loading. */
data class PaymentUiState(val loading: Boolean = false)
