/*
 * Carries a channel between activities as a Parcelable, leaving out its category. The constructor
 * must read fields in the same order writeToParcel writes them: id, name, logo, url. A null string
 * read back becomes empty.
 */
package com.jaldafen.iptvg

import android.os.Parcel
import android.os.Parcelable

data class ParcelableChannel(
    val id: Int,
    val name: String,
    val logo: String,
    val url: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id); parcel.writeString(name); parcel.writeString(logo); parcel.writeString(url)
    }
    override fun describeContents(): Int = 0
    /**
     * Android looks up this object by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ParcelableChannel> {
        override fun createFromParcel(parcel: Parcel) = ParcelableChannel(parcel)
        override fun newArray(size: Int): Array<ParcelableChannel?> = arrayOfNulls(size)
    }
}

fun Channel.toParcelable() = ParcelableChannel(id, name, logo, url)
