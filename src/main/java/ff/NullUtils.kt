package ff

object BooleanUtils {
    fun orTrue(value: Boolean?) = value ?: true
}

object IntegerUtils {
    fun orZero(value: Int?) = value ?: 0
}

val Boolean?.isTrue get() = this == true
