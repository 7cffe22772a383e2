/*
 * One style's title and photos, parceled by hand. `createFromParcel` must read the title first and
 * then the photo list, the order `writeToParcel` writes them.
 */
package com.quasarix.ai.data.remote.model.response.avatar.result

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One style of a result pack: its title and photos. */
data class AvatarGenerateInfoResponse(
    @SerializedName("title") val title: String?,
    @SerializedName("photos") val photos: List<AvatarGeneratedPhotos>?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Android writes a null list as length -1, and `createTypedArrayList` turns that back into
        // null, so null photos survive the round trip.
        parcel.writeTypedList(photos)
    }

    companion object CREATOR : Parcelable.Creator<AvatarGenerateInfoResponse> {
        override fun createFromParcel(parcel: Parcel) =
            AvatarGenerateInfoResponse(parcel.readString(), parcel.createTypedArrayList(AvatarGeneratedPhotos))

        override fun newArray(size: Int) = arrayOfNulls<AvatarGenerateInfoResponse>(size)
    }
}
