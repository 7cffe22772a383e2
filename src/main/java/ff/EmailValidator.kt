/*
 * True only when the whole string matches Android's built-in email pattern.
 */
package ff

import android.util.Patterns

object EmailValidator {
    fun isValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
