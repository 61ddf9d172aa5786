/*
 * ReaderPage subtype carrying a ReaderAdvert, which is Serializable like its parent.
 */
package com.sollario.readersdk.components.objects;

public class AdvertReaderPage extends ReaderPage {

    public ReaderAdvert readerAdvert;
}
