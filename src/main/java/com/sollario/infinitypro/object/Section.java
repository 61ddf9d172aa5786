/*
 * Models one menu section for the dynamic menu library: as an ISection it exposes name as the
 * text, sectionColour as the section colour and the Articles list, while item id, type, action,
 * url, setting, style, meta and extra colours are fixed values. As a Parcelable it moves between
 * Android components, and clone gives a second Section with the core fields copied.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IArticle;
import com.sollario.dynamicmenu.interfaces.objects.ISection;

import java.util.ArrayList;

public class Section  implements Parcelable, ISection {

    public int index;

    public int sectionId;

    public String name;

    public String parameter;

    public int sectionColour;

    /**
     * Starts true, so a Section built with the no-arg constructor is active until changed.
     */
    public boolean isActive = true;

    public ArrayList<Article> Articles;

    public ArrayList<String> hashes;

    /**
     * fill, font, height and backgroundColor live only in memory: writeToParcel leaves them out
     * and clone does not copy them, so both paths yield null or 0 for them.
     */
    public IMenuFill fill;

    public IMenuFont font;

    public int height;

    public int backgroundColor;

    public Section(){

    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added or moved on one side but not
     * the other shifts every later read to the wrong offset.
     */
    protected Section(Parcel in) {
        index = in.readInt();
        sectionId = in.readInt();
        name = in.readString();
        parameter = in.readString();
        sectionColour = in.readInt();
        // Any non-zero byte means true, matching the 1 or 0 that writeToParcel stores.
        isActive = in.readByte() != 0;
        // 0x01 means a list follows, rebuilt with the Article class loader; any other byte leaves
        // Articles null, so null and empty lists stay distinct.
        if (in.readByte() == 0x01) {
            Articles = new ArrayList<>();
            in.readList(Articles, Article.class.getClassLoader());
        } else {
            Articles = null;
        }
        if (in.readByte() == 0x01) {
            hashes = new ArrayList<>();
            in.readList(hashes, String.class.getClassLoader());
        } else {
            hashes = null;
        }
    }

    /**
     * Android looks up this static field to rebuild a Section, or an array of them, from a Parcel.
     */
    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(sectionId);
        dest.writeString(name);
        dest.writeString(parameter);
        dest.writeInt(sectionColour);
        dest.writeByte((byte) (isActive ? 0x01 : 0x00));
        if (Articles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Articles);
        }
        if (hashes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(hashes);
        }
    }

    /**
     * The copy shares the same Articles and hashes list objects, so adding to a list through one
     * Section shows in the other.
     */
    @Override
    public Section clone(){
        Section sec;

        try {
            sec = new Section();
            sec.index = this.index;
            sec.sectionId = this.sectionId;
            sec.name = this.name;
            sec.parameter = this.parameter;
            sec.sectionColour = this.sectionColour;
            sec.isActive = this.isActive;
            sec.Articles = this.Articles;
            sec.hashes = this.hashes;
        } catch (Exception ex){
            ex.printStackTrace();
            sec = null;
        }

        return sec;
    }

    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    public String getType() {
        return "section";
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public IMenuFill getFill() {
        return fill;
    }

    @Override
    public void setFill(IMenuFill fill) {
        this.fill = fill;
    }

    @Override
    public IMenuFont getFont() {
        return font;
    }

    @Override
    public void setFont(IMenuFont font) {
        this.font = font;
    }

    @Override
    public IMenuSetting getSetting() {
        return null;
    }

    @Override
    public String getPresentationStyle() {
        return null;
    }

    /**
     * A new empty array each call rather than null, so a loop over it runs zero times.
     */
    @Override
    public String[] getMeta() {
        return new String[0];
    }

    @Override
    public int[] getExtraColors() {
        return new int[0];
    }

    @Override
    public int getSectionColor() {
        return sectionColour;
    }

    /**
     * Returns the live list, which may be null; changing it changes this Section.
     */
    @Override
    public ArrayList<? extends IArticle> getArticles() {
        return Articles;
    }
}
