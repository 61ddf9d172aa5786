/*
 * A short reference to a related article that can be serialized or parcelled. It holds the id, API
 * URL, type, title, main section, publish date, image URL and a protected flag kept as a string.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them, starting
 * with the int id.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RelatedArticleStub implements Serializable, Parcelable
{
  public int id;
  public String apiUrl;
  public String type;
  public String title;
  public String mainSection;
  public String datePublished;
  public String imageUrl;
  public RelatedArticleStub()
  {

  }
  public RelatedArticleStub(Parcel in)
  {
    id = in.readInt();
    apiUrl = in.readString();
    type = in.readString();
    title = in.readString();
    mainSection = in.readString();
    datePublished = in.readString();
    imageUrl = in.readString();
    // isProtected is read last to match the write order, even though the field is declared below
    // this constructor.
    isProtected = in.readString();
  }
  public String isProtected;
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(id);
    parcel.writeString(apiUrl);
    parcel.writeString(type);
    parcel.writeString(title);
    parcel.writeString(mainSection);
    parcel.writeString(datePublished);
    parcel.writeString(imageUrl);
    parcel.writeString(isProtected);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  /**
   * Parcel uses this CREATOR to rebuild each stub when Article reads its relatedArticles list.
   */
  public static final Parcelable.Creator<RelatedArticleStub> CREATOR = new Parcelable.Creator<RelatedArticleStub>() {
        @Override
        public RelatedArticleStub createFromParcel(Parcel in) {
            return new RelatedArticleStub(in);
        }
 
        @Override
        public RelatedArticleStub[] newArray(int size) {
            return new RelatedArticleStub[size];
        }
    };
}
