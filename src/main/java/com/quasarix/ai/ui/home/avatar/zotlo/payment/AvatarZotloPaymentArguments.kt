/*
 * Carries the payment form URL, product id, gender and optional style ids between screens as a
 * Parcelable with a hand-written layout. writeToParcel writes the fields in a fixed order and
 * ArgumentsCreator reads them back in that same order, so a change to one side must be mirrored on
 * the other.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.payment

import android.os.Parcel
import android.os.Parcelable
import fh.Gender

data class AvatarZotloPaymentArguments(
    val formUrl: String,
    val productId: String,
    val gender: Gender,
    val styleIds: List<Int>?,
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AvatarZotloPaymentArguments> = ArgumentsCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formUrl)
        parcel.writeString(productId)
        // The enum is stored by name, so Gender.valueOf on read throws if the name no longer
        // matches a constant.
        parcel.writeString(gender.name)
        // A 0/1 marker tells whether the style list follows
        if (styleIds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The length goes before the elements; for example, listOf(3, 7) is written as 1, 2,
            // 3, 7.
            parcel.writeInt(styleIds.size)
            styleIds.forEach { parcel.writeInt(it) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class ArgumentsCreator : Parcelable.Creator<AvatarZotloPaymentArguments> {
        override fun createFromParcel(parcel: Parcel): AvatarZotloPaymentArguments {
            return AvatarZotloPaymentArguments(
                parcel.readString()!!,
                parcel.readString()!!,
                Gender.valueOf(parcel.readString()!!),
                parcel.readInt().let { flag ->
                    when (flag) {
                        // Only 0 means no list; any other flag value is read as a length followed
                        // by that many ints.
                        0 -> null
                        else -> {
                            val size: Int = parcel.readInt()
                            // The list is presized to the count that was read, and each element is
                            // read in its written order.
                            buildList(size) {
                                repeat(size) { add(parcel.readInt()) }
                            }
                        }
                    }
                },
            )
        }

        override fun newArray(size: Int): Array<AvatarZotloPaymentArguments?> {
            return arrayOfNulls(size)
        }
    }
}
