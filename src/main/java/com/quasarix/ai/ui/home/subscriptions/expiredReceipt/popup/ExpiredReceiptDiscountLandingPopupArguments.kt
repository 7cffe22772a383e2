/*
 * Packs one receipt id into a Parcel and rebuilds it from there, so the popup can receive the id
 * as an argument.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup

import android.os.Parcel
import android.os.Parcelable

data class ExpiredReceiptDiscountLandingPopupArguments(val receiptId: Int) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ExpiredReceiptDiscountLandingPopupArguments> {
        override fun createFromParcel(parcel: Parcel): ExpiredReceiptDiscountLandingPopupArguments {
            // Reads the single Int that writeToParcel writes; any added field must be read here in
            // the same order it is written.
            return ExpiredReceiptDiscountLandingPopupArguments(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ExpiredReceiptDiscountLandingPopupArguments?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.receiptId)
    }
}
