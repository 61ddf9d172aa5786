/*
 * An Article subtype that also carries an interstitial advert configuration. Its parcel form holds
 * only that advert, written with writeValue and read back with readValue. The constructor
 * implicitly calls Article's no-argument constructor, so inherited article fields are left at
 * their defaults after unparcelling. Its own CREATOR returns ArticleInterstitial instances.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.infinitypro.object.config.AppConfig_Advert;

public class ArticleInterstitial extends Article implements Parcelable {

    public AppConfig_Advert mInterstitial;

    public ArticleInterstitial() {

    }

    protected ArticleInterstitial(Parcel in) {
        mInterstitial = (AppConfig_Advert) in.readValue(AppConfig_Advert.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mInterstitial);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ArticleInterstitial> CREATOR = new Parcelable.Creator<ArticleInterstitial>() {
        @Override
        public ArticleInterstitial createFromParcel(Parcel in) {
            return new ArticleInterstitial(in);
        }

        @Override
        public ArticleInterstitial[] newArray(int size) {
            return new ArticleInterstitial[size];
        }
    };
}
