/*
 * Carries the gender and optional style id list into the packages screen and flattens them into a
 * Parcel. The write and read sides must stay in the same order: the name string, then the presence
 * flag, then the count and each id.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import android.os.Parcel
import android.os.Parcelable
import fh.Gender

data class AvatarZotloPackagesArguments(
    val gender: Gender,
    val styleIds: List<Int>?,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Written by constant name and restored with valueOf, so renaming a constant makes older
        // parcels fail to read.
        out.writeString(gender.name)
        val ids = styleIds
        // A leading 0/1 marks whether the style id list is present.
        if (ids == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(ids.size)
            for (id in ids) {
                out.writeInt(id)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AvatarZotloPackagesArguments> {
            override fun createFromParcel(parcel: Parcel) = AvatarZotloPackagesArguments(
                gender = Gender.valueOf(parcel.readString()!!),
                styleIds = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val list = ArrayList<Int>(size)
                    var index = 0
                    while (index != size) {
                        list.add(parcel.readInt())
                        index++
                    }
                    list
                },
            )

            override fun newArray(size: Int) = arrayOfNulls<AvatarZotloPackagesArguments>(size)
        }
    }
}
