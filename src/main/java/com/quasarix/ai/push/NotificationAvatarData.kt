/*
 * Packs a nullable avatar pack id and a paid flag into an Android Parcel; CREATOR reads them back
 * in the same order.
 */
package com.quasarix.ai.push

import android.os.Parcel
import android.os.Parcelable

data class NotificationAvatarData(
    val avatarPackId: String?,
    val isPaid: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarPackId)
        // Booleans travel as ints: true writes 1, and reading treats any nonzero int as true.
        parcel.writeInt(if (isPaid) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<NotificationAvatarData> {
        override fun createFromParcel(parcel: Parcel): NotificationAvatarData {
            return NotificationAvatarData(
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<NotificationAvatarData?> {
            return arrayOfNulls(size)
        }
    }
}
