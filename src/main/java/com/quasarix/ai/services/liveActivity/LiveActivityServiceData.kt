/*
 * A Parcelable snapshot of a live task's state, passed to the service as an intent extra. The
 * CREATOR must read fields in exactly the order writeToParcel writes them.
 */
package com.quasarix.ai.services.liveActivity

import android.os.Parcel
import android.os.Parcelable
import base.FeatureType

data class LiveActivityServiceData(
    val isActiveTaskExist: Boolean,
    val featureType: FeatureType,
    val remainingDuration: Double
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveActivityServiceData> {
            override fun createFromParcel(parcel: Parcel): LiveActivityServiceData = LiveActivityServiceData(
                (parcel.readInt() != 0),
                FeatureType.valueOf(parcel.readString()!!),
                parcel.readDouble()
            )

            override fun newArray(size: Int): Array<LiveActivityServiceData?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (isActiveTaskExist) 1 else 0)
            writeString(featureType.name)
            writeDouble(remainingDuration)
        }
    }

    override fun describeContents() = 0
}
