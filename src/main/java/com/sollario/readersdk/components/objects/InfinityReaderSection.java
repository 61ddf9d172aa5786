/*
 * Parcelable pair of a section name and a page number; the int is written and read before the
 * string, the reverse of the field order, and both sides must stay in step.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class InfinityReaderSection implements Parcelable {
    public String sectionName;
    public int pageNumber;

    public InfinityReaderSection() {
    }

    /**
     * Reading the string first would misalign every value read from the parcel.
     */
    protected InfinityReaderSection(Parcel in) {
        pageNumber = in.readInt();
        sectionName = in.readString();
    }

    public static final Creator<InfinityReaderSection> CREATOR = new Creator<InfinityReaderSection>() {
        @Override
        public InfinityReaderSection createFromParcel(Parcel in) {
            return new InfinityReaderSection(in);
        }

        @Override
        public InfinityReaderSection[] newArray(int size) {
            return new InfinityReaderSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNumber);
        dest.writeString(sectionName);
    }
}
