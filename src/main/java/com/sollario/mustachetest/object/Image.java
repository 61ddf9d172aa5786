package com.sollario.mustachetest.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of an image gallery, parcelled between the gallery and its image fragments.
 */
public class Image implements Parcelable
{
    public String mImagePath;
    public String mImagePathSmall;
    public String mTitle;
    public String mCaption;
    public String mCredit;

    /**
     * Every field starts null and may stay null; writeString and readString carry null through
     * unchanged.
     */
    public Image()
    {

    }

    public Image(Parcel in)
    {
        // Read in the order writeToParcel writes. Adding a field means adding it at the same place
        // in both.
        mImagePath = in.readString();
        mImagePathSmall = in.readString();
        mTitle = in.readString();
        mCaption = in.readString();
        mCredit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order must mirror the Parcel constructor field for field.
        parcel.writeString(mImagePath);
        parcel.writeString(mImagePathSmall);
        parcel.writeString(mTitle);
        parcel.writeString(mCaption);
        parcel.writeString(mCredit);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
