/*
 * Packs a prompt string and an integer category id into an Android Parcel; CREATOR reads them back
 * in that order.
 */
package com.quasarix.ai.push

import android.os.Parcel
import android.os.Parcelable

data class NotificationPromptData(val prompt: String, val categoryId: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(prompt)
        parcel.writeInt(categoryId)
    }

    companion object CREATOR : Parcelable.Creator<NotificationPromptData> {
        override fun createFromParcel(parcel: Parcel): NotificationPromptData {
            // Kotlin evaluates arguments left to right, so the string is read before the int,
            // matching writeToParcel.
            return NotificationPromptData(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int) = arrayOfNulls<NotificationPromptData>(size)
    }
}
