/*
 * A parcelable value for one consent-list entry, so entries can be passed in a Bundle or Intent.
 */
package com.gamesdk.login

import android.os.Parcel
import android.os.Parcelable

/** One entry of a DMA consent list: a category or a service, with its description and extra text. */
class OptionItem(
    val id: Int,
    val title: String?,
    val description: String?,
    val extraText: String? = null
) : Parcelable {

    /**
     * The write order id, title, description, extraText must match the read order in
     * createFromParcel; changing one side alone mixes up the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(extraText)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OptionItem> {
            override fun createFromParcel(source: Parcel): OptionItem =
                OptionItem(source.readInt(), source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<OptionItem?> = arrayOfNulls(size)
        }
    }
}
