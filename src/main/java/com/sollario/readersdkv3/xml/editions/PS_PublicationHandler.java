/*
 * Builds a PS_Publication from an editions XML stream as a SAX handler. The editions start tag
 * creates the publication and its list, each edition start tag fills a new PS_Edition from its
 * attributes, and the closing edition tag files it. With supplement detection on, an edition whose
 * date equals an edition already in the list is attached to that edition's supplements instead of
 * being listed itself. The publication GUID comes from the constructor, not the XML, and is
 * stamped on the publication and on every edition. getEditionList returns the result after
 * parsing.
 */
package com.sollario.readersdkv3.xml.editions;

import com.sollario.readersdkv3.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * PS PublicationHandler
 * SAX Parser Handler for parsing the list of editions
 */
public class PS_PublicationHandler extends DefaultHandler {
    private String guid = null;
    private PS_Publication publication = null;
    /**
     * The edition between its start and end tags; endElement files it, so its start tag must have
     * run first.
     */
    private PS_Edition edition = null;
    private ArrayList<PS_Edition> editions = null;
    private boolean detectSupplements = false;

    /*
     * Constructor
     * Takes the publication GUID from the given settings
     */
    public PS_PublicationHandler(PS_PublicationSettings settings, boolean detectSupplements) {
        super();
        this.guid = settings.GUID;
        this.detectSupplements = detectSupplements;
    }

    /**
     * Same as the settings constructor, but takes the publication GUID directly.
     */
    public PS_PublicationHandler(String pubGuid, boolean detectSupplements) {
        super();
        this.guid = pubGuid;
        this.detectSupplements = detectSupplements;
    }

    public void startElement(String uri, String localName, String name,
                             Attributes atts) throws SAXException {
        // Matching uses localName, which SAX fills only when the parser is namespace-aware;
        // otherwise it is empty and neither branch matches.
        if (localName.equals("editions")) {
            publication = new PS_Publication();
            publication.guid = this.guid;
            // The list is shared with the publication, so editions added later in endElement show
            // up in publication.editions.
            editions = new ArrayList<PS_Edition>();
            publication.editions = editions;
            publication.previewPages = atts.getValue("previewPages");
            publication.on = atts.getValue("on");
        } else if (localName.equals("edition")) {
            edition = new PS_Edition();
            edition.pages = atts.getValue("pages");
            edition.lastmodified = atts.getValue("lastmodified");
            edition.editionguid = atts.getValue("editionguid");
            edition.pubguid = this.guid;
            edition.name = atts.getValue("name");
            edition.date = atts.getValue("date");
            edition.url = atts.getValue("url");
            edition.pubName = atts.getValue("publication");
            edition.supplements = new ArrayList<PS_Edition>();
        }
    }

    public void endElement(String uri, String name, String qName)
            throws SAXException {
        if (name.equals("edition")) {
            if(detectSupplements) {
                // Only top-level entries are searched, because supplements never enter the
                // editions list. For example, dates D1, D1, D2 give two top-level editions, with
                // the second D1 as a supplement of the first.
                PS_Edition matchingEd = containsEdition(edition.date);
                if (matchingEd != null) {
                    matchingEd.supplements.add(edition);
                } else {
                    editions.add(edition);
                }
            } else {
                editions.add(edition);
            }
        }
    }

    /*
     * Get the list of editions
     */
    public PS_Publication getEditionList() {
        // Null until an editions start tag has been parsed.
        return publication;
    }

    /**
     * Returns the first listed edition whose date string is equal, or null if there is none.
     */
    private PS_Edition containsEdition(String date) {
        for(PS_Edition article : editions) {
            if(article.date.equals(date)) {
                return article;
            }
        }
        return null;
    }
}
