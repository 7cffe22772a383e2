/*
 * Holds an avatar generation result parsed by Gson and makes it Parcelable, so it can be flattened
 * into an Android Parcel and rebuilt from one. writeToParcel and the CREATOR's createFromParcel
 * must write and read the fields in exactly the same order, because a parcel carries no field
 * names, only a flat sequence of values.
 */
package com.quasarix.ai.data.remote.model.response.avatar.result

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AvatarGenerateResultResponse(
    @SerializedName("state") val state: Int,
    @SerializedName("paid") val paid: Boolean,
    @SerializedName("flowId") val flowId: Int?,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("result") val result: List<AvatarGenerateInfoResponse>,
    @SerializedName("availableStyles") val availableStyles: List<AvatarAvailableStylesResponse>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable values are written as a 1/0 presence flag followed by the value, and lists as a
     * size followed by each element; for example a flowId of 7 becomes 1, 7 while a null flowId
     * becomes just 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(state)
        parcel.writeInt(if (paid) 1 else 0)
        if (flowId != null) {
            parcel.writeInt(1)
            parcel.writeInt(flowId)
        } else parcel.writeInt(0)
        parcel.writeInt(quantity)
        // The size prefix tells the reader how many elements to read back, so it must come before
        // the elements.
        parcel.writeInt(result.size)
        result.forEach {
            it.writeToParcel(parcel, flags)
        }
        if (availableStyles != null) {
            parcel.writeInt(1)
            parcel.writeInt(availableStyles.size)
            availableStyles.forEach {
                it.writeToParcel(parcel, flags)
            }
        } else parcel.writeInt(0)
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<AvatarGenerateResultResponse> {
        override fun createFromParcel(parcel: Parcel): AvatarGenerateResultResponse {
            val state = parcel.readInt()
            val paid = parcel.readInt() != 0
            // Reads the presence flag first and only then the value, mirroring writeToParcel;
            // reading in any other order would shift every later field.
            val flowId = if (parcel.readInt() == 0) null else parcel.readInt()
            val quantity = parcel.readInt()
            val resultSize = parcel.readInt()
            val result = ArrayList<AvatarGenerateInfoResponse>(resultSize)
            repeat(resultSize) { result.add(AvatarGenerateInfoResponse.createFromParcel(parcel)) }
            val availableStyles = if (parcel.readInt() == 0) null else {
                val availableStylesSize = parcel.readInt()
                val styles = ArrayList<AvatarAvailableStylesResponse>(availableStylesSize)
                repeat(availableStylesSize) {
                    styles.add(AvatarAvailableStylesResponse.createFromParcel(parcel))
                }
                styles
            }
            return AvatarGenerateResultResponse(state, paid, flowId, quantity, result, availableStyles)
        }

        override fun newArray(size: Int): Array<AvatarGenerateResultResponse?> {
            return arrayOfNulls(size)
        }
    }
}
