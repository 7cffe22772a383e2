package common

/** The AI avatar feed's state: [failed] when its components could not be loaded (retry shows). */
data class AvatarUiState(val failed: Boolean)
