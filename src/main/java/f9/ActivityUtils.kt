package f9

import android.app.Activity

object ActivityUtils {
    /** Leaves the app: closes [activity] and every activity below it. */
    fun exit(activity: Activity) = activity.finishAffinity()
}
