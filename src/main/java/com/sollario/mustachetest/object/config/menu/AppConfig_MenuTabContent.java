/*
 * Describes one menu tab (name, icon, meta, action, tint, type) and its list of items, served to
 * the menu library through IMenuTab. It can be parcelled: six fixed fields in a set order, then a
 * presence byte and the item list. Items are AppConfig_MenuTabItem objects and are rebuilt through
 * their own CREATOR.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

public class AppConfig_MenuTabContent implements Parcelable, IMenuTab {

    public String mName;
    public String mIcon;
    public String mMeta;
    public String mAction;
    public int mTintColour;
    public String mType;

    public ArrayList<AppConfig_MenuTabItem> mItems;

    public AppConfig_MenuTabContent() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, which is not declaration order:
     * mMeta comes after mType. Both methods must change together.
     */
    protected AppConfig_MenuTabContent(Parcel in) {
        mName = in.readString();
        mIcon = in.readString();
        mAction = in.readString();
        mTintColour = in.readInt();
        mType = in.readString();
        mMeta = in.readString();
        // The flag byte keeps a null list apart from an empty one: 0x01 means a list follows, even
        // if it has zero entries, and 0x00 means mItems was null.
        if (in.readByte() == 0x01) {
            mItems = new ArrayList<>();
            // readList appends entries to the new list, using the item class loader to find
            // AppConfig_MenuTabItem's CREATOR.
            in.readList(mItems, AppConfig_MenuTabItem.class.getClassLoader());
        } else {
            mItems = null;
        }
    }

    public static final Creator<AppConfig_MenuTabContent> CREATOR = new Creator<AppConfig_MenuTabContent>() {
        @Override
        public AppConfig_MenuTabContent createFromParcel(Parcel in) {
            return new AppConfig_MenuTabContent(in);
        }

        @Override
        public AppConfig_MenuTabContent[] newArray(int size) {
            return new AppConfig_MenuTabContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeString(mAction);
        dest.writeInt(mTintColour);
        dest.writeString(mType);
        dest.writeString(mMeta);
        if (mItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mItems);
        }
    }

    /**
     * The background colour is a fixed 0 and not read from any field of this tab.
     */
    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getTint() {
        return mTintColour;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public String getMeta() {
        return mMeta;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    /**
     * Returns the field itself, not a copy, so caller edits reach this tab; it is null when no
     * list was set or parcelled.
     */
    @Override
    public ArrayList<? extends IMenuItem> getItems() {
        return mItems;
    }
}
