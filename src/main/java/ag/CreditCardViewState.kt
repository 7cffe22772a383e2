/*
 * Loading and loaded flags, both false until `copy` sets them.
 */
package ag

data class CreditCardViewState(val isLoading: Boolean = false, val isLoaded: Boolean = false)
