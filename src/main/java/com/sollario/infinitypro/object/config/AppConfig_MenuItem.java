/*
 * Reads one menu entry from config and presents it to the dynamic menu library as an IMenuItem,
 * while also parcelling it to pass between Android components. Most getters pass a field straight
 * through; the rest return fixed values, such as a height of 50 and a font of size 18 built on the
 * fly from textcolor. The Parcel layout is nine string and int fields followed by the font written
 * with writeValue.
 */
package com.sollario.infinitypro.object.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public class AppConfig_MenuItem implements Parcelable, IMenuItem {
    public String type, url, action, position, text, meta;
    public int textcolor, bgcolor, iconcolor;
    public AppConfig_Font mFont;

    public AppConfig_MenuItem(){

    }

    protected AppConfig_MenuItem(Parcel in) {
        type = in.readString();
        url = in.readString();
        action = in.readString();
        position = in.readString();
        text = in.readString();
        textcolor = in.readInt();
        bgcolor = in.readInt();
        iconcolor = in.readInt();
        meta = in.readString();
        // readValue gives back null when null was written, so mFont may be null here; the
        // AppConfig_Font class loader lets a stored font be rebuilt.
        mFont = (AppConfig_Font) in.readValue(AppConfig_Font.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(action);
        dest.writeString(position);
        dest.writeString(text);
        dest.writeInt(textcolor);
        dest.writeInt(bgcolor);
        dest.writeInt(iconcolor);
        dest.writeString(meta);
        dest.writeValue(mFont);
    }

    public static final Creator<AppConfig_MenuItem> CREATOR = new Creator<AppConfig_MenuItem>() {
        @Override
        public AppConfig_MenuItem createFromParcel(Parcel in) {
            return new AppConfig_MenuItem(in);
        }

        @Override
        public AppConfig_MenuItem[] newArray(int size) {
            return new AppConfig_MenuItem[size];
        }
    };

    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    public String getType() {
        // Turns null or empty into an empty string, so callers can compare the type without a null
        // check.
        return TextUtils.isEmpty(type) ? "" : type;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getHeight() {
        return 50;
    }

    @Override
    public int getBackgroundColor() {
        return bgcolor;
    }

    @Override
    public IMenuFill getFill() {
        return null;
    }

    /**
     * Builds a new IMenuFont on every call: the colour is read from textcolor at call time, the
     * size is always 18 and the name is null; mFont is not consulted.
     */
    @Override
    public IMenuFont getFont() {
        return new IMenuFont() {
            @Override
            public int getColor() {
                return textcolor;
            }

            @Override
            public int getSize() {
                return 18;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    @Override
    public IMenuSetting getSetting() {
        return null;
    }

    @Override
    public String getPresentationStyle() {
        return null;
    }

    @Override
    public String[] getMeta() {
        // Wraps meta in a one-element array even when meta is null, so the array is never empty.
        return new String[]{meta};
    }

    @Override
    public int[] getExtraColors() {
        // The single extra colour is iconcolor.
        return new int[]{iconcolor};
    }
}
