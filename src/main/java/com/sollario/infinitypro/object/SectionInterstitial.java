/*
 * Extends SectionPage with one advert so an interstitial entry can be passed as a Parcelable. Its
 * Parcel layout is the page's fields followed by the advert, so the superclass part comes first in
 * both directions.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.infinitypro.object.config.AppConfig_Advert;

public class SectionInterstitial extends SectionPage implements Parcelable {
    public AppConfig_Advert mInterstitial;

    public SectionInterstitial() {

    }

    /**
     * Mirrors writeToParcel: the page's own fields, then one value, read with the advert class
     * loader. A null advert comes back as null.
     */
    protected SectionInterstitial(Parcel in) {
        super(in);
        mInterstitial = (AppConfig_Advert) in.readValue(AppConfig_Advert.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super goes first because the Parcel constructor calls super(in) before reading the
        // advert, and the two orders must match.
        super.writeToParcel(dest, flags);
        dest.writeValue(mInterstitial);
    }

    /**
     * Declared here so Android rebuilds a SectionInterstitial, advert included, rather than using
     * the inherited SectionPage creator.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SectionInterstitial> CREATOR = new Parcelable.Creator<SectionInterstitial>() {
        @Override
        public SectionInterstitial createFromParcel(Parcel in) {
            return new SectionInterstitial(in);
        }

        @Override
        public SectionInterstitial[] newArray(int size) {
            return new SectionInterstitial[size];
        }
    };
}
