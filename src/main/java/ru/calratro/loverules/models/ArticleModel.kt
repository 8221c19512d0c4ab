/*
 * Carries an article's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package ru.calratro.loverules.models

import android.os.Parcel
import android.os.Parcelable

data class ArticleModel(
    val id: Long?,
    val title: String?,
    val description: String?,
    val category: String?,
    val text: String?,
    val coverUrl: String?,
    val previewUrl: String?,
    val previewLink: String?,
    val priority: Long?
) : Parcelable {

    /**
     * The reads must follow the write order exactly, or each value lands in the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags its value, so a null id or priority comes back as null instead of
        // failing the Long cast.
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(category)
        parcel.writeString(text)
        parcel.writeString(coverUrl)
        parcel.writeString(previewUrl)
        parcel.writeString(previewLink)
        parcel.writeValue(priority)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ArticleModel> {
        override fun createFromParcel(parcel: Parcel): ArticleModel = ArticleModel(parcel)

        /**
         * Android uses this to build typed arrays when it unparcels lists.
         */
        override fun newArray(size: Int): Array<ArticleModel?> = arrayOfNulls(size)
    }
}
