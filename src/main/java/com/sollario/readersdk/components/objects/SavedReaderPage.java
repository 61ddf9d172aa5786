package com.sollario.readersdk.components.objects;

public class SavedReaderPage extends ReaderPage {

    private static final long serialVersionUID = 6395529458969185945L;
    public String name;
    public String editionName;
    public String editionGuid;
    public String publicationGuid;
    public String publicationName;
    /**
     * Separate from the inherited pageNum string; deleteEdition uses this int in the cover url.
     */
    public int pageNumber;
    public int pageCount;

    /**
     * super.clone() builds a SavedReaderPage for a saved page. The own pageCount field hides
     * ReaderPage.pageCount, so it is copied here.
     */
    public SavedReaderPage clone() {
        SavedReaderPage clonePage = (SavedReaderPage) super.clone();
        clonePage.name = name;
        clonePage.editionName = editionName;
        clonePage.editionGuid = editionGuid;
        clonePage.publicationGuid = publicationGuid;
        clonePage.publicationName = publicationName;
        clonePage.pageNumber = pageNumber;
        clonePage.pageCount = pageCount;
        return clonePage;
    }
}
