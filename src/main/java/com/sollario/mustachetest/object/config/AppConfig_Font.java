/*
 * Font settings (colour, size and name) that cross Android Parcels and reach the dynamic menu
 * through the IMenuFont getters.
 */
package com.sollario.mustachetest.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

public class AppConfig_Font implements Parcelable, IMenuFont {
    public int mColour;
    public int mSize;
    public String mName;

    public AppConfig_Font() {
    }

    /**
     * Reads colour, then size, then name, matching writeToParcel. The two orders must change
     * together.
     */
    protected AppConfig_Font(Parcel in) {
        mColour = in.readInt();
        mSize = in.readInt();
        mName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColour);
        dest.writeInt(mSize);
        // The name may be null, since writeString accepts null and readString gives null back.
        dest.writeString(mName);
    }

    /**
     * Required by Parcelable: the framework finds this static field by name to build single
     * objects and arrays.
     */
    public static final Creator<AppConfig_Font> CREATOR = new Creator<AppConfig_Font>() {
        @Override
        public AppConfig_Font createFromParcel(Parcel in) {
            return new AppConfig_Font(in);
        }

        @Override
        public AppConfig_Font[] newArray(int size) {
            return new AppConfig_Font[size];
        }
    };

    /**
     * The getters return the raw fields, so a null name reaches callers unchanged.
     */
    @Override
    public int getColor() {
        return mColour;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public String getName() {
        return mName;
    }
}
