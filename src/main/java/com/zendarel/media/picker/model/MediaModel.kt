/*
 * writeToParcel stores just the path string and CREATOR reads it back the same way, so a list of
 * picks survives the trip through the result Intent. A null read becomes an empty path.
 */
package com.zendarel.media.picker.model

import android.os.Parcel
import android.os.Parcelable

/** One picked image, by its file path. */
class MediaModel(val path: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaModel> {
            override fun createFromParcel(source: Parcel): MediaModel = MediaModel(source.readString() ?: "")

            override fun newArray(size: Int): Array<MediaModel?> = arrayOfNulls(size)
        }
    }
}
