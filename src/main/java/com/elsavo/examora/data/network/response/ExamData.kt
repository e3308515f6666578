/*
 * Wraps a server reply in a success flag, a download flag, a message and an optional nested Exam;
 * Gson parses it and it can be passed on as a Parcelable. Its Parcel layout contains Exam's layout
 * inline, so reading back depends on Exam.CREATOR consuming exactly the values that
 * Exam.writeToParcel wrote.
 */
package com.elsavo.examora.data.network.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ExamData(
    @SerializedName("success")
    val isSuccess: Boolean?,
    @SerializedName("showDownload")
    val isShowDownload: Boolean?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: Exam?
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else Exam.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (isSuccess == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSuccess) 1 else 0)
        }
        if (isShowDownload == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isShowDownload) 1 else 0)
        }
        parcel.writeString(message)
        // The nested exam gets its own presence int and is then written inline with the same
        // flags, with no class name, which is why the reader calls Exam.CREATOR directly.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returning 0 declares that neither this object nor the nested Exam carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExamData> {
        override fun createFromParcel(parcel: Parcel): ExamData {
            return ExamData(parcel)
        }

        override fun newArray(size: Int): Array<ExamData?> {
            return arrayOfNulls(size)
        }
    }
}
