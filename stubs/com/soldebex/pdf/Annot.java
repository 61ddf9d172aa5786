// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): an annotation of a page, kept in memory with its rectangle, colour and border.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class Annot {
    private final Rect mRect;
    private ColorPt mColor;
    private BorderStyle mBorderStyle = new BorderStyle();

    protected Annot(Rect rect) {
        mRect = rect;
    }

    public Rect getRect() throws PDFNetException {
        return mRect;
    }

    public boolean isValid() throws PDFNetException {
        return true;
    }

    public void setColor(ColorPt color, int componentCount) throws PDFNetException {
        mColor = color;
    }

    public BorderStyle getBorderStyle() throws PDFNetException {
        return mBorderStyle;
    }

    public void setBorderStyle(BorderStyle borderStyle) throws PDFNetException {
        mBorderStyle = borderStyle;
    }

    public static class BorderStyle {
        private double mWidth = 1;

        public void setWidth(double width) {
            mWidth = width;
        }
    }
}
