/*
 * Carries the chosen gender and an optional list of style ids to the packages screen as a
 * Parcelable with value equality. writeToParcel and createFromParcel must stay in step: they write
 * and read the gender name, then a null flag, then the list size and each id in order.
 */
package com.quasarix.ai.ui.home.avatar.packages

import android.os.Parcel
import android.os.Parcelable
import fh.Gender

class AvatarPackagesArguments(val gender: Gender, val styleIds: List<Int>?) : Parcelable {

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other == null || other !is AvatarPackagesArguments) {
      return false
    }
    if (gender != other.gender) {
      return false
    }
    if (styleIds != other.styleIds) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    var result = gender.hashCode()
    // A null list adds 0, while an empty list hashes to 1 by the List contract, so null and empty
    // usually hash apart, just as equals tells them apart.
    result = 31 * result + (styleIds?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "AvatarPackagesArguments(gender=$gender, styleIds=$styleIds)"
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The enum is stored by name and read back with valueOf, so renaming a Gender constant breaks
    // reading a parcel written before the rename.
    dest.writeString(gender.name)
    val ids = styleIds
    // Flag 0 means null and 1 means a list follows, so an empty list (1, 0) comes back empty
    // rather than null; for example, [3, 7] is written as 1, 2, 3, 7.
    if (ids == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(ids.size)
      ids.forEach { dest.writeInt(it) }
    }
  }

  companion object CREATOR : Parcelable.Creator<AvatarPackagesArguments> {

    override fun createFromParcel(parcel: Parcel): AvatarPackagesArguments {
      // Throws if the string is missing or names no Gender constant.
      val gender = Gender.valueOf(parcel.readString()!!)
      val styleIds =
          if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<Int>(size)
            repeat(size) { list.add(parcel.readInt()) }
            list
          } else {
            null
          }
      return AvatarPackagesArguments(gender, styleIds)
    }

    override fun newArray(size: Int): Array<AvatarPackagesArguments?> = arrayOfNulls(size)
  }
}
