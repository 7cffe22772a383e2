/*
 * Wraps the photo Uri handed to the share bottom sheet so it can travel in a Parcel. writeToParcel
 * writes only the Uri, and ArgumentsCreator reads it back in that same single-field order.
 */
package com.quasarix.ai.ui.home.result.share

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ShareBottomSheetDialogArguments(
    val photoUri: Uri
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(photoUri, flags)
    }

    class ArgumentsCreator : Parcelable.Creator<ShareBottomSheetDialogArguments> {

        override fun createFromParcel(parcel: Parcel): ShareBottomSheetDialogArguments {
            // The non-null assertion throws if the parcel holds a null Uri at this position.
            val uri = parcel.readParcelable<Uri>(ShareBottomSheetDialogArguments::class.java.classLoader)!!
            return ShareBottomSheetDialogArguments(uri)
        }

        override fun newArray(size: Int): Array<ShareBottomSheetDialogArguments?> {
            return Array(size) { null }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareBottomSheetDialogArguments> = ArgumentsCreator()
    }
}
