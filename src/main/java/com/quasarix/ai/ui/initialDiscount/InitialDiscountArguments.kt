/*
 * Carries the discount payload as a single Parcelable intent extra. Writing and reading both hand
 * off wholly to the wrapped data, so the parcel holds only its fields.
 */
package com.quasarix.ai.ui.initialDiscount

import android.os.Parcel
import android.os.Parcelable
import com.quasarix.ai.push.NotificationDiscountData

data class InitialDiscountArguments(val discountData: NotificationDiscountData) : Parcelable {
    class ParcelCreator : Parcelable.Creator<InitialDiscountArguments> {
        override fun createFromParcel(parcel: Parcel): InitialDiscountArguments {
            // Reads back exactly what writeToParcel wrote. Any new field must be written and read
            // in the same order on both sides, or the data will come back garbled.
            return InitialDiscountArguments(
                NotificationDiscountData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<InitialDiscountArguments?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        discountData.writeToParcel(out, flags)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where the platform looks for
         * it when it rebuilds the object from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InitialDiscountArguments> = ParcelCreator()
    }
}
