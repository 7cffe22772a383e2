/*
 * A style parceled by hand. `writeToParcel` writes the id and then the style, and
 * `createFromParcel` reads them back in that same order.
 */
package com.quasarix.ai.data.remote.model.response.avatar.result

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A style a result pack can be generated again with. */
data class AvatarAvailableStylesResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("style") val style: String
) : Parcelable {

    /**
     * 0: the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(style)
    }

    companion object CREATOR : Parcelable.Creator<AvatarAvailableStylesResponse> {
        /**
         * `!!` holds because `style` is non-null and was always written.
         */
        override fun createFromParcel(parcel: Parcel) = AvatarAvailableStylesResponse(parcel.readInt(), parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<AvatarAvailableStylesResponse>(size)
    }
}
