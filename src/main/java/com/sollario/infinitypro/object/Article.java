/*
 * An article record that supports Java serialization, Android Parcel transport and the menu
 * library's IArticle interface. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, with one flag byte before each nullable list and one byte for each
 * boolean. RelatedArticleWithinSectionTemplate and the four menu fields are not written, so after
 * a parcel round trip they come back null or 0. On the IArticle side, the class stores the height,
 * background colour, fill and font the menu sets on it, shows the headline as text and returns
 * fixed values for everything else.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IArticle;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable, Parcelable, IArticle {

    public String Section;
    public String ArticleImage;
    public String Photographer;
    public String Headline;
    public String Subtitle;
    public String Byline;
    public String Author;
    public String AuthorFirstName;
    public String AuthorLastName;
    public String ExternalId;
    public String Video;
    public String videoCaption;
    public String Summary;
    public String Image;
    public String imageTitle;
    public String imageCopyright;
    public String ImageCaption;
    public String videoThumb;
    public String shareLink;
    public String Description;
    public String ShortDescription;
    public String RelatedArticleWithinSectionTemplate;

    public String feedId;
    public String uniqueId;
    public String MongoID;
    public String parameter;

    public String LongLastUpdated;
    public String ShortLastUpdated;
    public String LastUpdated;

    public String SectionColor;
    public String MainSection;

    public String subHeadline;
    public String hash;
    public ArrayList<RelatedArticleStub> relatedArticles;
    public ArrayList<Multimedia> galleries;
    public ArrayList<Multimedia> videos;

    public String BackgroundColor;
    public boolean Protected;

    /**
     * Written as the first byte of the parcel, as 0x01 or 0x00.
     */
    public boolean isDirty = false;

    //Set through the IArticle menu interface
    public int height;
    /**
     * Separate from the String BackgroundColor field. This int is the value getBackgroundColor
     * returns, and it is not parcelled.
     */
    public int backgroundColor;
    public IMenuFill fill;
    public IMenuFont font;

    public Article() {

    }

    /**
     * Must mirror writeToParcel read for write. If a field is added on only one side, or at a
     * different position, every later value shifts and is read into the wrong field.
     */
    protected Article(Parcel in) {
        isDirty = in.readByte() != 0;
        MongoID = in.readString();
        feedId = in.readString();
        Headline = in.readString();
        Image = in.readString();
        Description = in.readString();
        ShortDescription = in.readString();
        shareLink = in.readString();
        LastUpdated = in.readString();
        uniqueId = in.readString();
        Author = in.readString();
        imageCopyright = in.readString();
        ImageCaption = in.readString();
        imageTitle = in.readString();
        Section = in.readString();
        Summary = in.readString();
        Video = in.readString();
        videoCaption = in.readString();
        videoThumb = in.readString();
        subHeadline = in.readString();
        hash = in.readString();
        SectionColor = in.readString();
        // A flag of 0x01 means a list follows, and any other byte gives null. A null list
        // therefore comes back null, while an empty list comes back as an empty, non-null list.
        if (in.readByte() == 0x01) {
            galleries = new ArrayList<Multimedia>();
            // Elements are rebuilt with Multimedia's class loader, matching what writeList wrote
            // for them.
            in.readList(galleries, Multimedia.class.getClassLoader());
        } else {
            galleries = null;
        }
        if (in.readByte() == 0x01) {
            videos = new ArrayList<Multimedia>();
            in.readList(videos, Multimedia.class.getClassLoader());
        } else {
            videos = null;
        }
        if (in.readByte() == 0x01) {
            relatedArticles = new ArrayList<RelatedArticleStub>();
            in.readList(relatedArticles, RelatedArticleStub.class.getClassLoader());
        } else {
            relatedArticles = null;
        }
        BackgroundColor = in.readString();
        // Any non-zero byte reads as true. The writer only ever writes 0x01 or 0x00.
        Protected = in.readByte() != 0x00;
        ExternalId = in.readString();
        LongLastUpdated = in.readString();
        ShortLastUpdated = in.readString();
        MainSection = in.readString();
        ArticleImage = in.readString();
        AuthorFirstName = in.readString();
        AuthorLastName = in.readString();
        Subtitle = in.readString();
        Photographer = in.readString();
        parameter = in.readString();
        Byline = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format the protected constructor reads back.
        dest.writeByte((byte) (isDirty ? 0x01 : 0x00));
        dest.writeString(MongoID);
        dest.writeString(feedId);
        dest.writeString(Headline);
        dest.writeString(Image);
        dest.writeString(Description);
        dest.writeString(ShortDescription);
        dest.writeString(shareLink);
        dest.writeString(LastUpdated);
        dest.writeString(uniqueId);
        dest.writeString(Author);
        dest.writeString(imageCopyright);
        dest.writeString(ImageCaption);
        dest.writeString(imageTitle);
        dest.writeString(Section);
        dest.writeString(Summary);
        dest.writeString(Video);
        dest.writeString(videoCaption);
        dest.writeString(videoThumb);
        dest.writeString(subHeadline);
        dest.writeString(hash);
        dest.writeString(SectionColor);
        // The flag byte written before each list keeps a null list distinct from an empty one.
        if (galleries == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(galleries);
        }
        if (videos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(videos);
        }
        if (relatedArticles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(relatedArticles);
        }
        dest.writeString(BackgroundColor);
        dest.writeByte((byte) (Protected ? 0x01 : 0x00));
        dest.writeString(ExternalId);
        dest.writeString(LongLastUpdated);
        dest.writeString(ShortLastUpdated);
        dest.writeString(MainSection);
        dest.writeString(ArticleImage);
        dest.writeString(AuthorFirstName);
        dest.writeString(AuthorLastName);
        dest.writeString(Subtitle);
        dest.writeString(Photographer);
        dest.writeString(parameter);
        dest.writeString(Byline);
    }

    /**
     * Parcelable requires this CREATOR. createFromParcel delegates to the protected constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setFill(IMenuFill iMenuFill) {
        fill = iMenuFill;
    }

    @Override
    public void setFont(IMenuFont iMenuFont) {
        font = iMenuFont;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String getType() {
        // Returns the same constant for every instance.
        return "article";
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getText() {
        // The headline doubles as the menu text, so a null headline gives null text.
        return Headline;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public IMenuFill getFill() {
        return fill;
    }

    @Override
    public IMenuFont getFont() {
        return font;
    }

    @Override
    public IMenuSetting getSetting() {
        return null;
    }

    @Override
    public String getPresentationStyle() {
        return null;
    }

    /**
     * Returns a new empty array on each call rather than null, and getExtraColors does the same.
     */
    @Override
    public String[] getMeta() {
        return new String[0];
    }

    @Override
    public int[] getExtraColors() {
        return new int[0];
    }

    /**
     * Every article reports item id 0.
     */
    @Override
    public int getItemId() {
        return 0;
    }

}
