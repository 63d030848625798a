/*
 * Carries a day's word between screens as a Parcelable: writeToParcel writes date, content, author
 * and image URL in that order, and the Parcel constructor reads them back in the same order.
 */
package com.lormevio.accounting.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A day's pretty word: its date (yyyy-MM-dd), text, author and background image. */
public class PrettyDetail implements Parcelable {

    private String date;
    private String content;
    private String author;
    private String imageUrl;

    public PrettyDetail() {
    }

    /**
     * Reads in writeToParcel's order; adding or moving a field in only one of the two shifts every
     * later value.
     */
    protected PrettyDetail(Parcel in) {
        date = in.readString();
        content = in.readString();
        author = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel and to make typed
     * arrays.
     */
    public static final Creator<PrettyDetail> CREATOR = new Creator<PrettyDetail>() {
        @Override
        public PrettyDetail createFromParcel(Parcel in) {
            return new PrettyDetail(in);
        }

        @Override
        public PrettyDetail[] newArray(int size) {
            return new PrettyDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(content);
        dest.writeString(author);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
