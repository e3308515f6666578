/*
 * Carries a single nullable version code, parsed by Gson from the "versioncode" key and passed
 * between components as a Parcelable.
 */
package com.elsavo.examora.data.network.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class VersionCodeData(
    @SerializedName("versioncode")
    val versioncode: Int?
) : Parcelable {
    // The value is preceded by a presence flag (0 = null, 1 = present)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null code writes a single int 0, while a code of 42 writes 1 and then 42; the Parcel
        // constructor reads these two ints back in the same order.
        if (versioncode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(versioncode)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VersionCodeData> {
        override fun createFromParcel(parcel: Parcel): VersionCodeData {
            return VersionCodeData(parcel)
        }

        override fun newArray(size: Int): Array<VersionCodeData?> {
            return arrayOfNulls(size)
        }
    }
}
