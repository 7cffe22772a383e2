/*
 * A payment screen's state: only whether it is loading.
 */
package zg

data class PaymentState(val loading: Boolean = false)
