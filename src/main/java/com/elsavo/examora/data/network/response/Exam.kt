/*
 * Holds one exam's settings as Gson parses them from the JSON keys named in @SerializedName, and
 * lets the object pass between Android components as a Parcelable. The private Parcel constructor
 * and writeToParcel must keep the same field order, because Parcel reads values by position: two
 * Booleans, then five Strings, then three Longs. If the order differs, every later value is read
 * into the wrong field. Android's Parcel machinery uses the CREATOR companion to rebuild
 * instances, and ExamData calls it directly to read a nested exam.
 */
package com.elsavo.examora.data.network.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Exam(
    @SerializedName("audioEnabled")
    val isAudioEnabled: Boolean?,
    @SerializedName("exitOnEnd")
    val isExitOnEnd: Boolean?,
    @SerializedName("examTitle")
    val examTitle: String?,
    @SerializedName("examUrl")
    val examUrl: String?,
    @SerializedName("tokenBackup")
    val tokenBackup: String?,
    @SerializedName("tokenExit")
    val tokenExit: String?,
    @SerializedName("tokenTemporaryExit")
    val tokenTemporaryExit: String?,
    @SerializedName("examTimeStart")
    val examTimeStart: Long?,
    @SerializedName("examTimeEnd")
    val examTimeEnd: Long?,
    @SerializedName("tokenBackupTime")
    val tokenBackupTime: Long?
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Boolean becomes a presence int and then a value int: false writes 1 then
        // 0, and null writes a single 0, so the reader reads only one int for null.
        if (isAudioEnabled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isAudioEnabled) 1 else 0)
        }
        if (isExitOnEnd == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isExitOnEnd) 1 else 0)
        }
        // writeString accepts null itself, so the Strings need no separate presence flag.
        parcel.writeString(examTitle)
        parcel.writeString(examUrl)
        parcel.writeString(tokenBackup)
        parcel.writeString(tokenExit)
        parcel.writeString(tokenTemporaryExit)
        // The Longs use the same pattern: null writes only 0, and a time of 1000 writes the int 1
        // and then the long 1000.
        if (examTimeStart == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(examTimeStart)
        }
        if (examTimeEnd == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(examTimeEnd)
        }
        if (tokenBackupTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(tokenBackupTime)
        }
    }

    /**
     * Returning 0 declares that the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Exam> {
        override fun createFromParcel(parcel: Parcel): Exam {
            return Exam(parcel)
        }

        override fun newArray(size: Int): Array<Exam?> {
            return arrayOfNulls(size)
        }
    }
}
