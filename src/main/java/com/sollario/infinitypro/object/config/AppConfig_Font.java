/*
 * Describes a font for the config and the dynamic menu: it parcels all its fields, and as an
 * IMenuFont it hands mColour, mSize and mName to the menu. The Parcel constructor reads back in
 * the same order writeToParcel writes, so a new field must go into both at the same position.
 */
package com.sollario.infinitypro.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

public class AppConfig_Font implements Parcelable, IMenuFont {

    public String mFontName, mFontUrl;
    /**
     * mFontColor/mFontSize and mColour/mSize are separate pairs; only mColour and mSize reach the
     * menu, through getColor and getSize.
     */
    public int mFontColor, mFontSize, mColour, mSize;
    public boolean mFontInAssets = false;
    public String mName;

    public AppConfig_Font(){

    }

    protected AppConfig_Font(Parcel in) {
        mFontName = in.readString();
        mFontUrl = in.readString();
        mFontColor = in.readInt();
        mFontSize = in.readInt();
        // Any non-zero byte means true, matching the 1 or 0 written for mFontInAssets.
        mFontInAssets = in.readByte() != 0;
        mColour = in.readInt();
        mSize = in.readInt();
        this.mName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFontName);
        dest.writeString(mFontUrl);
        dest.writeInt(mFontColor);
        dest.writeInt(mFontSize);
        dest.writeByte((byte) (mFontInAssets ? 0x01 : 0x00));
        dest.writeInt(mColour);
        dest.writeInt(mSize);
        dest.writeString(mName);
    }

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
