/*
 * Packs a pack id and pack index into a Parcel as two ints and rebuilds them through the static
 * CREATOR field.
 */
package com.quasarix.ai.ui.home.avatar.result

import android.os.Parcel
import android.os.Parcelable

data class AvatarResultResultArguments(val packId:Int, val packIndex:Int = 1) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(packId)
        out.writeInt(packIndex)
    }

    class ArgumentsParcelCreator :
        Parcelable.Creator<AvatarResultResultArguments> {
        /**
         * Reads must follow writeToParcel's order, packId first and then packIndex, or the two
         * values come back swapped.
         */
        override fun createFromParcel(parcel: Parcel) =
            AvatarResultResultArguments(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<AvatarResultResultArguments>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AvatarResultResultArguments> = ArgumentsParcelCreator()
    }
}
