/*
 * Carries the unpaid-avatar screen's inputs across a Parcel so they survive being placed in a
 * Bundle or crossing processes. writeToParcel stores each field in a fixed order, and CREATOR
 * reads them back in that same order. The enum travels as its constant name.
 */
package com.quasarix.ai.ui.home.avatar.unpaid

import android.os.Parcel
import android.os.Parcelable
import cf.PurchaseSource

data class UnpaidAvatarArguments(
    val taskId: Int,
    val productId: String,
    val paymentType: PurchaseSource,
    val quantity: Int,
    val randomAvatarImages: List<String>,
    val packageIndex: Int,
    val openedFragmentId: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeInt(taskId)
        parcel.writeString(productId)
        // The enum is stored by name, so createFromParcel's valueOf throws if that name no longer
        // matches a PurchaseSource constant.
        parcel.writeString(paymentType.name)
        parcel.writeInt(quantity)
        parcel.writeStringList(randomAvatarImages)
        parcel.writeInt(packageIndex)
        parcel.writeInt(openedFragmentId)
    }

    companion object CREATOR : Parcelable.Creator<UnpaidAvatarArguments> {
        /**
         * Reads must follow writeToParcel's order exactly. For example, swapping the quantity and
         * packageIndex reads would silently exchange those two values. The !! calls assume the
         * strings and list were written non-null.
         */
        override fun createFromParcel(parcel: Parcel) =
            UnpaidAvatarArguments(
                parcel.readInt(),
                parcel.readString()!!,
                PurchaseSource.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.createStringArrayList()!!,
                parcel.readInt(),
                parcel.readInt(),
            )

        override fun newArray(size: Int): Array<UnpaidAvatarArguments?> = arrayOfNulls(size)
    }
}
