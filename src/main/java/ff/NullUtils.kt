package ff

object BooleanUtils {
    fun orTrue(value: Boolean?) = value ?: true

    fun isTrue(value: Boolean?) = value == true
}

object IntegerUtils {
    fun orZero(value: Int?) = value ?: 0
}

fun Boolean?.orFalse() = this ?: false

val Boolean?.isTrue get() = this == true
