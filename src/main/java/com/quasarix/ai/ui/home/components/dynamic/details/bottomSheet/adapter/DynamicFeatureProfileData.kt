/*
 * Carries one profile record (id, image URL, name, variant and optional type) through a Parcel.
 * writeToParcel and createFromParcel must use the same field order. Enum fields travel as their
 * names and come back through valueOf, so both sides must change together when a field is added or
 * moved.
 */
package com.quasarix.ai.ui.home.components.dynamic.details.bottomSheet.adapter

import android.os.Parcel
import android.os.Parcelable
import profile.ProfileType

data class DynamicFeatureProfileData(
    val id: Int,
    val imageUrl: String?,
    val profileName: String?,
    val profileVariant: ProfileVariants.ProfileVariant,
    val profileType: ProfileType?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(imageUrl)
        parcel.writeString(profileName)
        // The variant is stored by its enum name, so renaming a constant makes valueOf throw
        // IllegalArgumentException on older parcels.
        parcel.writeString(profileVariant.name)
        // Presence flag precedes the optional profile type
        if (profileType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(profileType.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DynamicFeatureProfileData> {
        override fun createFromParcel(parcel: Parcel): DynamicFeatureProfileData {
            // Reads fields in write order; a 0 flag gives a null profileType without reading a
            // string, matching the write side, which leaves out the name when the type is null.
            return DynamicFeatureProfileData(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                ProfileVariants.ProfileVariant.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else ProfileType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<DynamicFeatureProfileData?> {
            return arrayOfNulls(size)
        }
    }
}
