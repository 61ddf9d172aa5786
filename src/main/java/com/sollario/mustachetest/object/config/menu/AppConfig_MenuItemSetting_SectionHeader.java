/*
 * Holds a section header's background colour and font, served through IMenuSectionHeader. It
 * travels through an Android Parcel as an int followed by a tagged value for the font. The Parcel
 * constructor and writeToParcel must keep the same order for the fields to line up.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;
import com.sollario.mustachetest.object.config.AppConfig_Font;

public class AppConfig_MenuItemSetting_SectionHeader implements Parcelable, IMenuSectionHeader {

    public int mBackgroundColour;
    public AppConfig_Font mFont;

    public AppConfig_MenuItemSetting_SectionHeader() {
    }

    protected AppConfig_MenuItemSetting_SectionHeader(Parcel in) {
        mBackgroundColour = in.readInt();
        // readValue uses the type tag that writeValue stored to rebuild the font with
        // AppConfig_Font's class loader; a null font comes back as null.
        mFont = (AppConfig_Font) in.readValue(AppConfig_Font.class.getClassLoader());
    }

    public static final Creator<AppConfig_MenuItemSetting_SectionHeader> CREATOR = new Creator<AppConfig_MenuItemSetting_SectionHeader>() {
        @Override
        public AppConfig_MenuItemSetting_SectionHeader createFromParcel(Parcel in) {
            return new AppConfig_MenuItemSetting_SectionHeader(in);
        }

        @Override
        public AppConfig_MenuItemSetting_SectionHeader[] newArray(int size) {
            return new AppConfig_MenuItemSetting_SectionHeader[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBackgroundColour);
        // writeValue stores a type tag before the font so readValue can tell which kind of object
        // follows, and it writes only a tag when the font is null.
        dest.writeValue(mFont);
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }
}
