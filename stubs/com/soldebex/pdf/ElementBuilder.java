// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): places images as elements.
package com.soldebex.pdf;

import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;

public class ElementBuilder {
    public ElementBuilder() throws PDFNetException {
    }

    /** The image at its own size in points, at the origin (the stand-in's matrices are all identity). */
    public Element createImage(Image image, Matrix2D matrix) throws PDFNetException {
        return new Element(image, new Rect(0, 0, image.mBitmap.getWidth(), image.mBitmap.getHeight()));
    }

    public Element createImage(Image image, double x, double y, double width, double height) throws PDFNetException {
        return new Element(image, new Rect(x, y, x + width, y + height));
    }

    public void destroy() throws PDFNetException {
    }
}
