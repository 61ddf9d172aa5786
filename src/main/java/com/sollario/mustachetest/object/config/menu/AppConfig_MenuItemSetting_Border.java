/*
 * Holds a menu item border's size and colour, exposed through IMenuBorder. It can be written to
 * and rebuilt from an Android Parcel as two ints.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuBorder;

public class AppConfig_MenuItemSetting_Border implements Parcelable, IMenuBorder {

    public int mSize;
    public int mColour;

    public AppConfig_MenuItemSetting_Border() {
    }

    /**
     * Reads size and then colour, the same order writeToParcel writes them; if either side changes
     * order alone, the two values swap on the way back.
     */
    protected AppConfig_MenuItemSetting_Border(Parcel in) {
        mSize = in.readInt();
        mColour = in.readInt();
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field by name to rebuild
     * instances and to size typed arrays.
     */
    public static final Creator<AppConfig_MenuItemSetting_Border> CREATOR = new Creator<AppConfig_MenuItemSetting_Border>() {
        @Override
        public AppConfig_MenuItemSetting_Border createFromParcel(Parcel in) {
            return new AppConfig_MenuItemSetting_Border(in);
        }

        @Override
        public AppConfig_MenuItemSetting_Border[] newArray(int size) {
            return new AppConfig_MenuItemSetting_Border[size];
        }
    };

    /**
     * Zero means the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSize);
        dest.writeInt(mColour);
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public int getColor() {
        return mColour;
    }
}
