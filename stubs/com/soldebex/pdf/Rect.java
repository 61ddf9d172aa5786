// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): a rectangle in page points (y grows upwards).
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class Rect {
    private double mX1;
    private double mY1;
    private double mX2;
    private double mY2;

    public Rect(double x1, double y1, double x2, double y2) throws PDFNetException {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    public double getX1() throws PDFNetException {
        return mX1;
    }

    public double getX2() throws PDFNetException {
        return mX2;
    }

    public double getY1() throws PDFNetException {
        return mY1;
    }

    public double getY2() throws PDFNetException {
        return mY2;
    }

    /** Sets this rectangle to the intersection of the two, and returns whether it is not empty. */
    public boolean intersectRect(Rect a, Rect b) throws PDFNetException {
        double x1 = Math.max(Math.min(a.mX1, a.mX2), Math.min(b.mX1, b.mX2));
        double y1 = Math.max(Math.min(a.mY1, a.mY2), Math.min(b.mY1, b.mY2));
        double x2 = Math.min(Math.max(a.mX1, a.mX2), Math.max(b.mX1, b.mX2));
        double y2 = Math.min(Math.max(a.mY1, a.mY2), Math.max(b.mY1, b.mY2));
        if (x1 >= x2 || y1 >= y2) {
            return false;
        }
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
        return true;
    }
}
