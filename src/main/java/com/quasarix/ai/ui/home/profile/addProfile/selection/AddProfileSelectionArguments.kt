/*
 * Passes a required source string and an optional profile name through a Parcel, written and read
 * in the same order.
 */
package com.quasarix.ai.ui.home.profile.addProfile.selection

import android.os.Parcel
import android.os.Parcelable

data class AddProfileSelectionArguments(val source: String, val profileName: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.source)
        dest.writeString(this.profileName)
    }

    companion object CREATOR : Parcelable.Creator<AddProfileSelectionArguments> {
        override fun createFromParcel(parcel: Parcel): AddProfileSelectionArguments {
            // source is non-null by type, so the !! holds for parcels from writeToParcel;
            // profileName may come back null.
            return AddProfileSelectionArguments(parcel.readString()!!,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<AddProfileSelectionArguments?> {
            return arrayOfNulls(size)
        }
    }
}
