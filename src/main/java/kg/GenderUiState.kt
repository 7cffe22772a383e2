/*
 * The gender picked on the gender screen. Null means none is picked.
 */
package kg

import fh.Gender

data class GenderUiState(val gender: Gender? = null)
