// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): a placed image with its bounding box.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class Element {
    final Image mImage;
    private final Rect mBBox;
    private final GState mGState = new GState();

    Element(Image image, Rect bbox) {
        mImage = image;
        mBBox = bbox;
    }

    public Rect getBBox() throws PDFNetException {
        return mBBox;
    }

    public GState getGState() throws PDFNetException {
        return mGState;
    }
}
