/*
 * Shows each edition section as a thumbnail card. Binding first lets the parent fill in the
 * section data, then picks an image. When mSectionReaderPages is filled, a URL is built from
 * mDefaultImageUrl and the page's thumbnail identifier, and a cached local file is used if it
 * exists. Otherwise a URL is built from the edition, the cover size, the section's page number and
 * the publication. The public fields must be set before binding, and recycling clears the image.
 */
package com.sollario.mustachetest.adapter.reader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderSections;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.util.ArrayList;

public class Adapter_ReaderSectionsThumbnails extends Adapter_ReaderSections {

    /**
     * Read by position alongside mReaderEditionSections, so entry i must be the page for section
     * i; a null or empty list selects the fallback URL.
     */
    public ArrayList<ReaderPage> mSectionReaderPages;
    /**
     * mDefaultImageUrl is a template with {PAGE_ID_0}, {PAGE_ID_1} and {PAGE_ID} placeholders.
     * mFolderPath is joined directly to the hashed URL to form the cache file path, so it needs
     * its own trailing separator.
     */
    public String mDefaultImageUrl, mFolderPath, mEditionGuid, mPublicationGuid;

    public Adapter_ReaderSectionsThumbnails(InfinityProApplication _application) {
        super(_application);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // If inflation or holder creation fails, the holder stays null and null is returned.
        SectionThumbnailContentHolder holder = null;
        try {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_reader_section_thumbnail, viewGroup, false);

            holder = new SectionThumbnailContentHolder(v);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        super.onBindViewHolder(holder, i);

        try {
            if (holder instanceof SectionThumbnailContentHolder) {

                SectionThumbnailContentHolder sectionThumbnailContentHolder = (SectionThumbnailContentHolder) holder;

                EditionSection editionSection = mReaderEditionSections.get(i);

                if (sectionThumbnailContentHolder.mImageView != null) {
                    if (mSectionReaderPages != null && mSectionReaderPages.size() > 0) {
                        ReaderPage readerPage = mSectionReaderPages.get(i);

                        String thumbnailUrl = mDefaultImageUrl.substring(0);
                        // For identifier "AB9", {PAGE_ID_0} becomes "A", {PAGE_ID_1} becomes "B"
                        // and {PAGE_ID} becomes "AB9". An identifier shorter than two characters
                        // throws, and the catch leaves the image unset.
                        thumbnailUrl = thumbnailUrl.replace("{PAGE_ID_0}", readerPage.thumbnailPageIdentifier.substring(0, 1));
                        thumbnailUrl = thumbnailUrl.replace("{PAGE_ID_1}", readerPage.thumbnailPageIdentifier.substring(1, 2));
                        thumbnailUrl = thumbnailUrl.replace("{PAGE_ID}", readerPage.thumbnailPageIdentifier);

                        // Prefer a cached copy on disk, named by the hash of its URL
                        String pageImageFileName = mFolderPath + ReaderManager.hash(thumbnailUrl);
                        if (thumbnailExists(pageImageFileName)) {
                            // The tag records which path or URL the view was last asked to show.
                            sectionThumbnailContentHolder.mImageView.setTag(pageImageFileName);
                            InfinityProApplication.mImageHandler.loadBitmap(pageImageFileName, sectionThumbnailContentHolder.mImageView);
                        }
                        else {
                            sectionThumbnailContentHolder.mImageView.setTag(thumbnailUrl);
                            loadImage(sectionThumbnailContentHolder.mImageView, thumbnailUrl);
                        }
                    }
                    else {

                        // Fallback: fill {EID} and {HEIGHT} in the image URL resource, then append
                        // the section's page number and the publication GUID as query parameters.
                        String thumbnailUrl = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize)
                                + "&pnum=" + editionSection.pageNumber + "&pguid=" + mPublicationGuid;

                        sectionThumbnailContentHolder.mImageView.setTag(thumbnailUrl);
                        loadImage(sectionThumbnailContentHolder.mImageView, thumbnailUrl);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        try {
            if (holder instanceof SectionThumbnailContentHolder) {
                SectionThumbnailContentHolder sectionThumbnailContentHolder = (SectionThumbnailContentHolder) holder;
                // Resource 0 clears the image, so a reused row never shows the previous section's
                // thumbnail.
                sectionThumbnailContentHolder.mImageView.setImageResource(0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any exception while checking counts as no cached file, so the URL is loaded instead.
     */
    protected boolean thumbnailExists(String pageImageFileName) {
        try {
            File localFile = new File(pageImageFileName);
            return localFile.exists();
        }
        catch (Exception ex) {
            return false;
        }
    }

    protected class SectionThumbnailContentHolder extends Adapter_ReaderSections.SectionContentHolder {

        public ImageView mImageView;

        public SectionThumbnailContentHolder(View itemView) {
            super(itemView);

            try {
                // This stays null if the lookup fails; binding checks for null before loading.
                mImageView = (ImageView) itemView.findViewById(R.id.card_reader_section_image);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
