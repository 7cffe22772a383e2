/*
 * The email form's state; it starts with an empty address.
 */
package ig

data class EmailState(val email: String = "")
