/*
 * Serializable, so it can be stored inside a serialized AdvertReaderPage.
 */
package com.sollario.readersdk.components.objects;

import java.io.Serializable;

public class ReaderAdvert implements Serializable {

    public String imagePortrait;
    public String imageLandscape;
    public int pageNumber;
    public String userClickUri;
}
