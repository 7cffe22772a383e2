/*
 * Carries one receipt id as a hand-written Parcelable so it can be put into a fragment's Bundle.
 * writeToParcel and createFromParcel must write and read the same fields in the same order, so
 * adding a field means changing both.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.dialog

import android.os.Parcel
import android.os.Parcelable

data class ExpiredReceiptDiscountLandingPopupArguments(val receiptId: Int) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(receiptId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR for the Android framework to find it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ExpiredReceiptDiscountLandingPopupArguments> {
        override fun createFromParcel(parcel: Parcel): ExpiredReceiptDiscountLandingPopupArguments {
            return ExpiredReceiptDiscountLandingPopupArguments(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ExpiredReceiptDiscountLandingPopupArguments?> {
            return arrayOfNulls(size)
        }
    }
}
