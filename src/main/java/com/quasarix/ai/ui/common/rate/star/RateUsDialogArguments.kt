/*
 * Carries the rate-us dialog's location and feature enums across a Parcel. writeToParcel writes
 * each enum's name, and CREATOR reads the names back in the same order, so the two must keep their
 * field order in step. A name that no longer matches a constant makes valueOf throw.
 */
package com.quasarix.ai.ui.common.rate.star

import android.os.Parcel
import android.os.Parcelable
import base.FeatureType
import rating.RateUsLocation

data class RateUsDialogArguments (
    val location:   RateUsLocation,
    val feature:    FeatureType
): Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RateUsDialogArguments> {

            override fun createFromParcel(parcel: Parcel): RateUsDialogArguments = RateUsDialogArguments(
                location    = RateUsLocation.valueOf(parcel.readString()!!),
                feature     = FeatureType.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<RateUsDialogArguments?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(location.name)
        dest.writeString(feature.name)
    }
}
