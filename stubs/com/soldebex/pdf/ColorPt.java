// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): a colour, each component from 0 to 1.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class ColorPt {
    final double mRed;
    final double mGreen;
    final double mBlue;

    public ColorPt(double red, double green, double blue) throws PDFNetException {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }
}
