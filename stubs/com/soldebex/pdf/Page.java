// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): a page with its size in points and its annotations (kept in memory); it
// remembers the file it came from, so that a document saved unchanged keeps that file's content.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.util.ArrayList;
import java.util.List;

public class Page {
    final byte[] mSource;
    final int mSourceIndex;
    final int mSourcePageCount;
    final double mWidth;
    final double mHeight;
    private final List<Annot> mAnnots = new ArrayList<Annot>();

    Page(byte[] source, int sourceIndex, int sourcePageCount, double width, double height) {
        mSource = source;
        mSourceIndex = sourceIndex;
        mSourcePageCount = sourcePageCount;
        mWidth = width;
        mHeight = height;
    }

    /** A copy of the page for another document. */
    Page copy() {
        Page copy = new Page(mSource, mSourceIndex, mSourcePageCount, mWidth, mHeight);
        copy.mAnnots.addAll(mAnnots);
        return copy;
    }

    public void annotPushBack(Annot annot) throws PDFNetException {
        mAnnots.add(annot);
    }

    public void annotRemove(int index) throws PDFNetException {
        mAnnots.remove(index);
    }

    public Annot getAnnot(int index) throws PDFNetException {
        return mAnnots.get(index);
    }

    public int getNumAnnots() throws PDFNetException {
        return mAnnots.size();
    }

    public double getPageWidth() throws PDFNetException {
        return mWidth;
    }

    public double getPageHeight() throws PDFNetException {
        return mHeight;
    }

    public boolean isValid() throws PDFNetException {
        return true;
    }
}
