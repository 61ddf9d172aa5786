package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One puzzle: its title, the url it is played at and the image that stands for it.
 */
public class Puzzle implements Parcelable {
    public String mTitle, mUrl;
    /**
     * A resource id belongs to one build of the app, so it suits parcels but not storage.
     */
    public int mImageResource;

    public Puzzle() {
    }

    protected Puzzle(Parcel in) {
        mTitle = in.readString();
        mUrl = in.readString();
        // Read in the order writeToParcel writes them; the int comes last.
        mImageResource = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeInt(mImageResource);
    }

    public static final Parcelable.Creator<Puzzle> CREATOR = new Parcelable.Creator<Puzzle>() {
        @Override
        public Puzzle createFromParcel(Parcel in) {
            return new Puzzle(in);
        }

        @Override
        public Puzzle[] newArray(int size) {
            return new Puzzle[size];
        }
    };
}
