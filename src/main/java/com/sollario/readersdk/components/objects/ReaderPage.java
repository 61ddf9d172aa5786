/*
 * Serializable description of one reader page: URLs and identifiers for its PDF, thumbnails and
 * preview, plus page position and flags. clone makes a shallow field copy that keeps the
 * SavedReaderPage subtype, and toString renders most fields as one labelled line.
 */
package com.sollario.readersdk.components.objects;

import java.io.Serializable;

public class ReaderPage implements Serializable {
    /**
     * Part of the serialized form of saved pages; changing it breaks reading of stored
     * SavedReaderPage data.
     */
    private static final long serialVersionUID = -6411517284411118735L;
    public String pdfUrl;//Full page pdf
    public String viewId;
    public String pageIdentifier;//Thumbnail pdf
    public String thumbnailPageIdentifier; //Big Thumbnail pdf
    public String preview; //Thumbnail Jpeg
    public boolean suggestDpsMode = false;
    public String pageNum;
    public String sectionString;
    /**
     * SavedReaderPage declares its own pageCount, which hides this one.
     */
    public int pageCount;
    public boolean loadedSafely = false;
    public boolean isAdvert = false;

    /**
     * A field-by-field copy, not Object.clone. loadedSafely is not copied, so a clone always
     * starts as false. A saved page's copy is a SavedReaderPage, which fills in its own fields.
     */
    public ReaderPage clone() {
        // Keeps the runtime type so SavedReaderPage.clone can cast the result.
        ReaderPage clonePage = this instanceof SavedReaderPage ? new SavedReaderPage() : new ReaderPage();
        clonePage.pdfUrl = pdfUrl;
        clonePage.viewId = viewId;
        clonePage.pageIdentifier = pageIdentifier;
        clonePage.thumbnailPageIdentifier = thumbnailPageIdentifier;
        clonePage.preview = preview;
        clonePage.suggestDpsMode = suggestDpsMode;
        clonePage.pageNum = pageNum;
        // Field access is resolved by static type, so this sets ReaderPage.pageCount even on a
        // SavedReaderPage copy.
        clonePage.pageCount = pageCount;
        clonePage.isAdvert = isAdvert;
        clonePage.sectionString = sectionString;
        return clonePage;
    }

    /**
     * Labels differ from field names (thumbnailPageIdentifier prints as andPageIdent,
     * suggestDpsMode as dpsHint); pageNum and pageCount are not printed.
     */
    public String toString() {
        StringBuilder pageInformation = new StringBuilder();
        pageInformation.append("pdfUrl: ");
        pageInformation.append(pdfUrl);
        pageInformation.append(", ");
        pageInformation.append("viewId: ");
        pageInformation.append(viewId);
        pageInformation.append(", ");
        pageInformation.append("pageIdent: ");
        pageInformation.append(pageIdentifier);
        pageInformation.append(", ");
        pageInformation.append("andPageIdent: ");
        pageInformation.append(thumbnailPageIdentifier);
        pageInformation.append(", ");
        pageInformation.append("preview: ");
        pageInformation.append(preview);
        pageInformation.append(", ");
        pageInformation.append("dpsHint: ");
        pageInformation.append(suggestDpsMode);
        pageInformation.append(", ");
        pageInformation.append("loadedSafely: ");
        pageInformation.append(loadedSafely);
        pageInformation.append(". ");
        pageInformation.append("isAdvert: ");
        pageInformation.append(isAdvert);
        pageInformation.append(". ");
        pageInformation.append("sectionString: ");
        pageInformation.append(sectionString);
        return pageInformation.toString();
    }
}
