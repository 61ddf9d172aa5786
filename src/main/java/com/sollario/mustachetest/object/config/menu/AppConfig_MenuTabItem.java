/*
 * Describes one menu entry: type, size, colours, action, text, up to three meta strings, a URL,
 * and nested setting, font and fill objects. It is served to the menu library through IMenuItem.
 * It can be copied field by field or parcelled, and the Parcel constructor reads back exactly what
 * writeToParcel writes. Nested objects go through writeValue and readValue, so each one must be a
 * type those calls can handle.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_Font;

public class AppConfig_MenuTabItem implements Parcelable, IMenuItem {

    public String mType;
    public int mHeight;
    public int mBackgroundColour;
    public String mAction;
    public String mText;
    public String mMeta;
    public String mMeta2;
    public String mMeta3;
    public String mUrl;
    public AppConfig_MenuItemSetting mSetting;
    public AppConfig_Font mFont;
    public AppConfig_Fill mFill;
    public String mPresentationStyle;
    public Object mBonusData;
    public int mKeylineColour;
    public int mItemId;

    public AppConfig_MenuTabItem() {
    }

    /**
     * Shallow copy: setting, font, fill and bonus data stay shared with other, so changing a
     * nested object through one item changes it in both.
     */
    public AppConfig_MenuTabItem(AppConfig_MenuTabItem other) {
        this.mType = other.mType;
        this.mHeight = other.mHeight;
        this.mBackgroundColour = other.mBackgroundColour;
        this.mAction = other.mAction;
        this.mText = other.mText;
        this.mMeta = other.mMeta;
        this.mMeta2 = other.mMeta2;
        this.mMeta3 = other.mMeta3;
        this.mSetting = other.mSetting;
        this.mFont = other.mFont;
        this.mFill = other.mFill;
        this.mPresentationStyle = other.mPresentationStyle;
        this.mBonusData = other.mBonusData;
        this.mKeylineColour = other.mKeylineColour;
        this.mItemId = other.mItemId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any field added to one side
     * must be added at the same place on the other. The tagged values are rebuilt with the class
     * loader given for each type.
     */
    protected AppConfig_MenuTabItem(Parcel in) {
        mType = in.readString();
        mHeight = in.readInt();
        mBackgroundColour = in.readInt();
        mAction = in.readString();
        mText = in.readString();
        mMeta = in.readString();
        mMeta2 = in.readString();
        mMeta3 = in.readString();
        mSetting = (AppConfig_MenuItemSetting) in.readValue(AppConfig_MenuItemSetting.class.getClassLoader());
        mFont = (AppConfig_Font) in.readValue(AppConfig_Font.class.getClassLoader());
        mFill = (AppConfig_Fill) in.readValue(AppConfig_Fill.class.getClassLoader());
        mPresentationStyle = in.readString();
        mBonusData = in.readValue(Object.class.getClassLoader());
        mKeylineColour = in.readInt();
        mItemId = in.readInt();
    }

    public static final Creator<AppConfig_MenuTabItem> CREATOR = new Creator<AppConfig_MenuTabItem>() {
        @Override
        public AppConfig_MenuTabItem createFromParcel(Parcel in) {
            return new AppConfig_MenuTabItem(in);
        }

        @Override
        public AppConfig_MenuTabItem[] newArray(int size) {
            return new AppConfig_MenuTabItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Primitive and string fields are written directly. The nested objects and mBonusData go
     * through writeValue, which records a type tag so readValue can pick how to rebuild them; null
     * values round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mHeight);
        dest.writeInt(mBackgroundColour);
        dest.writeString(mAction);
        dest.writeString(mText);
        dest.writeString(mMeta);
        dest.writeString(mMeta2);
        dest.writeString(mMeta3);
        dest.writeValue(mSetting);
        dest.writeValue(mFont);
        dest.writeValue(mFill);
        dest.writeString(mPresentationStyle);
        dest.writeValue(mBonusData);
        dest.writeInt(mKeylineColour);
        dest.writeInt(mItemId);
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public IMenuFill getFill() {
        return mFill;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public IMenuSetting getSetting() {
        return mSetting;
    }

    @Override
    public String getPresentationStyle() {
        return mPresentationStyle;
    }

    /**
     * Builds a new three-slot array on every call, in the order mMeta, mMeta2, mMeta3, and unset
     * slots stay null. For example, with only mMeta set to "x", the result is {"x", null, null}.
     */
    @Override
    public String[] getMeta() {
        String[] metaList = {mMeta, mMeta2, mMeta3};
        return metaList;
    }

    /**
     * Always an empty array: this item supplies no extra colours.
     */
    @Override
    public int[] getExtraColors() {
        return new int[0];
    }

    @Override
    public int getItemId() {
        return mItemId;
    }
}
