/*
 * Moves a text-styling profile record through a Parcel one field at a time, in a fixed order that
 * createFromParcel mirrors exactly. Booleans are written as ints (1 or 0) and the non-null
 * profileType as its enum name, so any change to field order must be made on both sides.
 */
package com.quasarix.ai.ui.home.styling.text.common.profile

import android.os.Parcel
import android.os.Parcelable
import profile.ProfileType

data class TextStylingProfileData(
    val id: Int,
    val imageUrl: String?,
    val profileName: String?,
    val isEqual: Boolean = false,
    val textToBeColored: String? = null,
    val profileType: ProfileType,
    val isSelected: Boolean = false,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(this.imageUrl)
        dest.writeString(this.profileName)
        // Written as 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(if (isEqual) 1 else 0)
        dest.writeString(this.textToBeColored)
        dest.writeString(this.profileType.name)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TextStylingProfileData> {
        override fun createFromParcel(parcel: Parcel): TextStylingProfileData {
            val profileId = parcel.readInt()
            val imageUrl = parcel.readString()
            val profileName = parcel.readString()
            val isEqual = parcel.readInt() != 0
            val textToBeColored = parcel.readString()
            // profileType is non-null when written, so a name is always present; valueOf throws if
            // it no longer matches a constant.
            val profileType = ProfileType.valueOf(parcel.readString()!!)
            val isSelected = parcel.readInt() != 0
            return TextStylingProfileData(
                id = profileId,
                imageUrl = imageUrl,
                profileName = profileName,
                isEqual = isEqual,
                textToBeColored = textToBeColored,
                profileType = profileType,
                isSelected = isSelected
            )
        }

        override fun newArray(size: Int): Array<TextStylingProfileData?> {
            return arrayOfNulls(size)
        }
    }
}
