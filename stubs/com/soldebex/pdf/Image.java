// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): an image to place on a page, kept as its bitmap.
package com.soldebex.pdf;

import android.graphics.Bitmap;

import com.soldebex.common.PDFNetException;

public class Image {
    final Bitmap mBitmap;

    private Image(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static Image create(PDFDoc doc, Bitmap bitmap) throws PDFNetException, InterruptedException {
        return new Image(bitmap);
    }
}
