// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf.annots): a circle annotation with its fill colour and opacity.
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

public class Circle extends Annot {
    private ColorPt mInteriorColor;
    private double mOpacity = 1;

    private Circle(Rect rect) {
        super(rect);
    }

    public static Circle create(PDFDoc doc, Rect rect) throws PDFNetException {
        return new Circle(rect);
    }

    public void setInteriorColor(ColorPt color, int componentCount) throws PDFNetException {
        mInteriorColor = color;
    }

    public void setOpacity(double opacity) throws PDFNetException {
        mOpacity = opacity;
    }
}
