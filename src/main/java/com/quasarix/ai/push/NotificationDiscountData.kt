/*
 * Packs the original and discounted product ids into an Android Parcel and rebuilds them in the
 * order they were written.
 */
package com.quasarix.ai.push

import android.os.Parcel
import android.os.Parcelable

data class NotificationDiscountData(
    val originalProductId: String,
    val discountedProductId: String,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalProductId)
        parcel.writeString(discountedProductId)
    }

    companion object CREATOR : Parcelable.Creator<NotificationDiscountData> {
        override fun createFromParcel(parcel: Parcel): NotificationDiscountData {
            return NotificationDiscountData(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<NotificationDiscountData>(size)
    }
}
