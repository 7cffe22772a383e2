/*
 * A generated photo with a required image and an optional 4K image, parceled by hand. Reading
 * follows the write order: image first, then `image4k`.
 */
package com.quasarix.ai.data.remote.model.response.avatar.result

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AvatarGeneratedPhotos(
    @SerializedName("image") val image: String,
    @SerializedName("image4k") val image4k: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(image4k)
    }

    companion object CREATOR : Parcelable.Creator<AvatarGeneratedPhotos> {
        /**
         * `!!` holds for `image`, which is always written non-null, while `image4k` may come back
         * null.
         */
        override fun createFromParcel(parcel: Parcel) = AvatarGeneratedPhotos(parcel.readString()!!, parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<AvatarGeneratedPhotos>(size)
    }
}
