package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One acceptable advert size from the config, width and height in dp as given there.
 */
public class AdvertSizes implements Parcelable {
    /**
     * Kept as the config's strings; nothing here checks that they are numbers.
     */
    public String width, height;

    public AdvertSizes() {
    }

    protected AdvertSizes(Parcel in) {
        // Read in the order writeToParcel writes them: width, then height.
        width = in.readString();
        height = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(width);
        dest.writeString(height);
    }

    public static final Parcelable.Creator<AdvertSizes> CREATOR = new Parcelable.Creator<AdvertSizes>() {
        @Override
        public AdvertSizes createFromParcel(Parcel in) {
            return new AdvertSizes(in);
        }

        @Override
        public AdvertSizes[] newArray(int size) {
            return new AdvertSizes[size];
        }
    };
}
