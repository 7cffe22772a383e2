/*
 * Carries a paywall key and an onboarding flag through a Parcel: first the key, then the flag as 1
 * or 0, read back in that order.
 */
package com.quasarix.ai.ui.home.subscriptions.dynamic

import android.os.Parcel
import android.os.Parcelable

data class DynamicPaywallArguments(
    val paywallKey: String,
    val isFromOnboarding: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paywallKey)
        parcel.writeInt(if (isFromOnboarding) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DynamicPaywallArguments> {
        override fun createFromParcel(parcel: Parcel): DynamicPaywallArguments {
            // Any non-zero int restores isFromOnboarding as true.
            return DynamicPaywallArguments(
                paywallKey = parcel.readString()!!,
                isFromOnboarding = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DynamicPaywallArguments?> = arrayOfNulls(size)
    }
}
