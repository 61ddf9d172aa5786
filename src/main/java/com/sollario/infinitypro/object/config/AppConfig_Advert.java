/*
 * Carries one advert's settings (network, ad unit, code, frequency, links, sizes and a ratio) and
 * parcels them so they can travel inside other Parcelables such as SectionInterstitial. The Parcel
 * constructor reads fields in the exact order writeToParcel writes them.
 */
package com.sollario.infinitypro.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.infinitypro.object.AdvertSizes;

import java.util.ArrayList;

public class AppConfig_Advert implements Parcelable {
    public String mNetwork, mAdUnit, mCode;
    public int mFreq;
    public String mLink, mUrlPort, mUrlLand;
    public ArrayList<AdvertSizes> mAdvertSizes;
    /**
     * mAdRatio is not part of the Parcel layout, so an unparcelled advert holds 0 here.
     */
    public float mAdRatio;

    public AppConfig_Advert() {

    }

    protected AppConfig_Advert(Parcel in) {
        mNetwork = in.readString();
        mAdUnit = in.readString();
        mCode = in.readString();
        mFreq = in.readInt();
        mLink = in.readString();
        mUrlPort = in.readString();
        mUrlLand = in.readString();
        // Always assigned a fresh list, so after unparcelling mAdvertSizes is never null, even if
        // it was null when written.
        mAdvertSizes = new ArrayList<>();
        in.readTypedList(mAdvertSizes, AdvertSizes.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNetwork);
        dest.writeString(mAdUnit);
        dest.writeString(mCode);
        dest.writeInt(mFreq);
        dest.writeString(mLink);
        dest.writeString(mUrlPort);
        dest.writeString(mUrlLand);
        // writeTypedList stores each AdvertSizes through its own writeToParcel without class
        // names, which is why the reader has to pass AdvertSizes.CREATOR.
        dest.writeTypedList(mAdvertSizes);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfig_Advert> CREATOR = new Parcelable.Creator<AppConfig_Advert>() {
        @Override
        public AppConfig_Advert createFromParcel(Parcel in) {
            return new AppConfig_Advert(in);
        }

        @Override
        public AppConfig_Advert[] newArray(int size) {
            return new AppConfig_Advert[size];
        }
    };
}
