// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf.annots): a square annotation with its fill colour and opacity.
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

public class Square extends Annot {
    private ColorPt mInteriorColor;
    private double mOpacity = 1;

    private Square(Rect rect) {
        super(rect);
    }

    public static Square create(PDFDoc doc, Rect rect) throws PDFNetException {
        return new Square(rect);
    }

    public void setInteriorColor(ColorPt color, int componentCount) throws PDFNetException {
        mInteriorColor = color;
    }

    public void setOpacity(double opacity) throws PDFNetException {
        mOpacity = opacity;
    }
}
