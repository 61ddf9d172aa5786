/*
 * Describes one edition as eight public strings and carries it three ways: as a Parcelable,
 * through Java serialization, and as a '#'-joined string. writeToParcel and the Parcel constructor
 * must keep the same field order, and toString and fromString must agree on the same order of
 * eight parts.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EditionStub implements Parcelable, Serializable {

    /**
     * Fixed so editions saved by SavedReaderContentIO still deserialize after the class changes;
     * changing it makes existing saved files unreadable.
     */
    private static final long serialVersionUID = 5877080838677090722L;
    /**
     * Key names kept as shared constants; this class itself does not read them.
     */
    public static final String EDITION = "edition";
    public static final String EDITION_PAGES = "pages";
    public static final String EDITION_GUID = "editionguid";
    public static final String EDITION_EID = "eid";
    public static final String EDITION_PUBID = "pubid";
    public static final String EDITION_NAME = "name";
    public static final String EDITION_LASTMODIFIED = "lastmodified";
    public static final String EDITION_DATE = "date";
    public static final String EDITION_PUB_NAME = "pubname";
    public static final String EDITION_PUB_GUID = "pubGUID";
    public static final String EDITION_PUBLICATION_NAME = "publication";
    public static final String EDITION_SINGLE_LASTMODIFIED = "LastModified";
    public static final String EDITION_SINGLE_PUBLISH_DATE = "PublishDate";
    public static final String EDITION_SINGLE_PUBLICATION_NAME = "PublicationName";
    public static final String EDITION_SINGLE_EDITION_NAME = "EditionName";
    public static final String PAGE = "page";
    public static final String SETTINGS = "settings";

    public static final String KEY = "key";
    public static final String VALUE = "value";

    public String mName; //Name of the edition
    public String mDate; //Date of the edition
    public String mEditionGuid; //ID Of the edition
    public String mPageCount; //Amount Of the pages in the edition
    public String mLastModified; //Last Modified Date
    public String mPubName; //Publication name
    public String mPubGuid; //Publication GUID
    public String sectionString; //Infinity Section String

    public EditionStub() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side swaps field values.
     */
    protected EditionStub(Parcel in) {
        mName = in.readString();
        mDate = in.readString();
        mEditionGuid = in.readString();
        mPageCount = in.readString();
        mLastModified = in.readString();
        mPubName = in.readString();
        mPubGuid = in.readString();
        sectionString = in.readString();
    }

    public static final Creator<EditionStub> CREATOR = new Creator<EditionStub>() {
        @Override
        public EditionStub createFromParcel(Parcel in) {
            return new EditionStub(in);
        }

        @Override
        public EditionStub[] newArray(int size) {
            return new EditionStub[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mDate);
        dest.writeString(mEditionGuid);
        dest.writeString(mPageCount);
        dest.writeString(mLastModified);
        dest.writeString(mPubName);
        dest.writeString(mPubGuid);
        dest.writeString(sectionString);
    }

    @Override
    public String toString() {
        // Null fields come out as the text "null", and fromString later reads them back as that
        // text, not as null.
        return mName + "#" + mDate + "#" + mEditionGuid + "#" + mPageCount + "#" + mLastModified + "#" + mPubName + "#" + mPubGuid + "#" + sectionString;
    }

    /**
     * Splits on '#' and assigns parts by position. Fewer than eight parts, or a null argument,
     * makes it return null instead of throwing; String.split drops trailing empty strings, so an
     * empty sectionString gives seven parts and null. A '#' inside a field shifts later fields
     * instead of failing.
     */
    public static EditionStub fromString(String stringValue) {
        EditionStub stub = null;
        try {
            stub = new EditionStub();
            String[] split1 = stringValue.split("#");

            stub.mName = split1[0];
            stub.mDate = split1[1];
            stub.mEditionGuid = split1[2];
            stub.mPageCount = split1[3];
            stub.mLastModified = split1[4];
            stub.mPubName = split1[5];
            stub.mPubGuid = split1[6];
            stub.sectionString = split1[7];
        }
        catch (Exception ex) { ex.printStackTrace(); stub = null; }
        return stub;
    }
}
