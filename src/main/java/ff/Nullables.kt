package ff

fun Int?.orZero() = this ?: 0

fun Boolean?.isTrue() = this == true
