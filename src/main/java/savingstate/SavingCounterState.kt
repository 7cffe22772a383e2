/*
 * Counts saved items against a total; saved starts at zero when omitted.
 */
package savingstate

data class SavingCounterState(val total: Int, val saved: Int = 0)
