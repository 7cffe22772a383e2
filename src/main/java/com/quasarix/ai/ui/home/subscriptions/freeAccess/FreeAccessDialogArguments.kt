/*
 * Wraps a LandingProduct so it can be passed as Parcelable dialog arguments. Writing and reading
 * both hand the parcel straight to LandingProduct, so the parcel holds only the product's own
 * data.
 */
package com.quasarix.ai.ui.home.subscriptions.freeAccess

import android.os.Parcel
import android.os.Parcelable
import com.quasarix.ai.ui.home.subscriptions.LandingProduct

data class FreeAccessDialogArguments(
    val landingProduct: LandingProduct
) : Parcelable {
    override fun describeContents(): Int =0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        landingProduct.writeToParcel(dest,flags)
    }

    companion object CREATOR : Parcelable.Creator<FreeAccessDialogArguments> {
        override fun createFromParcel(parcel: Parcel): FreeAccessDialogArguments {
            // This must read through LandingProduct.CREATOR because writeToParcel wrote nothing
            // except the product.
            return FreeAccessDialogArguments(LandingProduct.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<FreeAccessDialogArguments?> =arrayOfNulls(size)
    }
}
