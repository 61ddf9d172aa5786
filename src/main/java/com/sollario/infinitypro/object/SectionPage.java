/*
 * Holds one page of a section (its template, name and articles) and parcels it to move between
 * Android components. The Parcel layout is template, name, then a presence byte and the article
 * list; SectionInterstitial appends its own data after this, so the order must stay fixed.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SectionPage implements Parcelable {
    public String template;
    public String name;
    public ArrayList<Article> articles;

    public SectionPage() {}

    protected SectionPage(Parcel in) {
        template = in.readString();
        name = in.readString();
        // 0x01 means a list follows, read with Article's class loader; otherwise articles stays
        // null, so null and empty survive apart.
        if (in.readByte() == 0x01) {
            articles = new ArrayList<>();
            in.readList(articles, Article.class.getClassLoader());
        } else {
            articles = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(template);
        dest.writeString(name);
        if (articles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(articles);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SectionPage> CREATOR = new Parcelable.Creator<SectionPage>() {
        @Override
        public SectionPage createFromParcel(Parcel in) {
            return new SectionPage(in);
        }

        @Override
        public SectionPage[] newArray(int size) {
            return new SectionPage[size];
        }
    };
}
