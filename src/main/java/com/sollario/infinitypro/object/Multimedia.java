package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A gallery photo or a video of an article: its url, thumbnail and caption. Serializable too,
 * since it travels in the saved articles.
 */
public class Multimedia implements Serializable, Parcelable {
    /**
     * Changing it makes articles saved before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String url, thumb, caption;

    public Multimedia() {
    }

    protected Multimedia(Parcel in) {
        // Read in the order writeToParcel writes them: url, thumb, caption.
        url = in.readString();
        thumb = in.readString();
        caption = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(caption);
    }

    public static final Parcelable.Creator<Multimedia> CREATOR = new Parcelable.Creator<Multimedia>() {
        @Override
        public Multimedia createFromParcel(Parcel in) {
            return new Multimedia(in);
        }

        @Override
        public Multimedia[] newArray(int size) {
            return new Multimedia[size];
        }
    };
}
