/*
 * Parcelable pair of an ID string and an article flag, so it can be passed between Android
 * components inside a Parcel.
 */
package com.sollario.mustachetest.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see Parcelable
 */
public class MustacheInterstitial implements Parcelable{
    public String MongoID;
    public boolean isArticle;

    /**
     * Required Constructor.
     */
    public MustacheInterstitial() {}

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing only one of the
     * two orders would misread the data.
     */
    public MustacheInterstitial(Parcel in) {
        MongoID = in.readString();
        // The boolean travels as a byte, so any nonzero byte reads back as true.
        isArticle = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(MongoID);
        dest.writeByte((byte) (isArticle ? 1 : 0));
    }

    /**
     * Android rebuilds instances through this field, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<MustacheInterstitial> CREATOR = new Creator<MustacheInterstitial>() {
        @Override
        public MustacheInterstitial createFromParcel(Parcel in) {
            return new MustacheInterstitial(in);
        }

        @Override
        public MustacheInterstitial[] newArray(int size) {
            return new MustacheInterstitial[size];
        }
    };
}
