// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): the graphics state of an element.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class GState {
    double mFillOpacity = 1;

    public void setFillOpacity(double opacity) throws PDFNetException {
        mFillOpacity = opacity;
    }
}
