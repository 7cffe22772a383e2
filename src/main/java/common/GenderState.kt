package common

import fh.Gender

/** The gender screen's state: the gender picked so far, if any. */
data class GenderState(val gender: Gender? = null)
