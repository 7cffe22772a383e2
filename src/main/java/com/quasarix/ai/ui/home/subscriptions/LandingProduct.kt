/*
 * LandingProduct is parcelled by hand: writeToParcel writes the single id string, and CREATOR
 * reads it back in the same order.
 */
package com.quasarix.ai.ui.home.subscriptions

import android.os.Parcel
import android.os.Parcelable

/** A product a landing offers, by its store id. */
data class LandingProduct(val productId: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(productId)

    companion object CREATOR : Parcelable.Creator<LandingProduct> {
        // readString can return null; the !! turns a missing id into an exception.
        override fun createFromParcel(parcel: Parcel) = LandingProduct(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<LandingProduct>(size)
    }
}
