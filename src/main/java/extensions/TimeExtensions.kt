package extensions

/** Whole hours in this many seconds. */
fun Double.secondsToTimeAsHours(): Int = (this / 3600).toInt()
