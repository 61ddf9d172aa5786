/*
 * Parcelable holder of six strings naming an edition, its publication, a cover and a page, so it
 * can be passed through a Parcel. The Parcel constructor reads in the order writeToParcel writes,
 * and printContents joins every field into one " & "-separated line.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class EditionCover implements Parcelable {
    public String editionguid;
    public String editionname;
    public String publicationguid;
    public String publicationname;
    public String cover;
    public String page;

    public EditionCover() {
    }

    /**
     * Order must match writeToParcel; a new field has to go at the same position in both.
     */
    protected EditionCover(Parcel in) {
        editionguid = in.readString();
        editionname = in.readString();
        publicationguid = in.readString();
        publicationname = in.readString();
        cover = in.readString();
        page = in.readString();
    }

    public static final Creator<EditionCover> CREATOR = new Creator<EditionCover>() {
        @Override
        public EditionCover createFromParcel(Parcel in) {
            return new EditionCover(in);
        }

        @Override
        public EditionCover[] newArray(int size) {
            return new EditionCover[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(editionguid);
        dest.writeString(editionname);
        dest.writeString(publicationguid);
        dest.writeString(publicationname);
        dest.writeString(cover);
        dest.writeString(page);
    }

    public String printContents(){
        return "editionguid: " + editionguid + " & editionname: " + editionname + " & publicationguid: " + publicationguid + " & publicationname: " + publicationname + " & cover: " + cover + " & page: " + page;
    }
}
