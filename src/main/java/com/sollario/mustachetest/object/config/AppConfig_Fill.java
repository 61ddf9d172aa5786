/*
 * Menu fill settings stored as five ints. They travel through Android Parcels and reach the
 * dynamic menu through the IMenuFill getters. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: width, colour, position, strip padding, then text padding. A new
 * field must be added to both at the same place, or every later value shifts by one.
 */
package com.sollario.mustachetest.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;

public class AppConfig_Fill implements Parcelable, IMenuFill {
    public int mWidth;
    public int mColour;
    public int mPosition;
    public int mSectionStripPaddingLeft;
    public int mMenuTextPaddingLeft;

    public AppConfig_Fill() {
    }

    /**
     * Protected, so outside code builds instances from a Parcel through CREATOR. Each readInt
     * takes the next int in write order.
     */
    protected AppConfig_Fill(Parcel in) {
        mWidth = in.readInt();
        mColour = in.readInt();
        mPosition = in.readInt();
        mSectionStripPaddingLeft = in.readInt();
        mMenuTextPaddingLeft = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mColour);
        dest.writeInt(mPosition);
        dest.writeInt(mSectionStripPaddingLeft);
        dest.writeInt(mMenuTextPaddingLeft);
    }

    /**
     * The int getters hand back the stored fields unchanged, so unset values reach the menu as 0.
     */
    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getColor() {
        return mColour;
    }

    @Override
    public int getSectionStripPaddingLeft() {
        return mSectionStripPaddingLeft;
    }

    @Override
    public int getMenuTextPaddingLeft() {
        return mMenuTextPaddingLeft;
    }

    @Override
    public String getPosition() {
        return "";
    }

    @Override
    public String getIcon() {
        return "";
    }

    /**
     * The Parcelable framework finds this public static field by name and uses it to build single
     * objects and arrays.
     */
    public static final Creator<AppConfig_Fill> CREATOR = new Creator<AppConfig_Fill>() {
        @Override
        public AppConfig_Fill createFromParcel(Parcel in) {
            return new AppConfig_Fill(in);
        }

        @Override
        public AppConfig_Fill[] newArray(int size) {
            return new AppConfig_Fill[size];
        }
    };
}
