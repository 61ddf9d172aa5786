package com.sollario.mustachetest.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An image gallery: its details and its images. mImages is never null, so an empty gallery can be
 * shown as it is.
 */
public class ImageGallery implements Parcelable
{
    public String name;
    public String description;
    public String category;
    public String date;
    public String byline;
    /**
     * Created here so the Parcel constructor's readTypedList has a list to fill.
     */
    public ArrayList<Image> mImages = new ArrayList<Image>();

    public ImageGallery()
    {

    }

    public ImageGallery(Parcel in)
    {
        name = in.readString();
        description = in.readString();
        category = in.readString();
        date = in.readString();
        byline = in.readString();
        // Leaves mImages holding exactly the written images, each rebuilt by Image.CREATOR. It
        // must stay last, matching writeTypedList below.
        in.readTypedList(mImages, Image.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order must mirror the Parcel constructor field for field.
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(category);
        parcel.writeString(date);
        parcel.writeString(byline);
        // Each image is written through its own writeToParcel.
        parcel.writeTypedList(mImages);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<ImageGallery> CREATOR = new Parcelable.Creator<ImageGallery>() {
        @Override
        public ImageGallery createFromParcel(Parcel in) {
            return new ImageGallery(in);
        }

        @Override
        public ImageGallery[] newArray(int size) {
            return new ImageGallery[size];
        }
    };
}
