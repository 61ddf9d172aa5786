/*
 * Stateless static helpers for the reader. They build a two-page PDF from two single-side files,
 * pull a YouTube video id from a link, report whether a network is active, centre one bitmap over
 * another, and decode an image file at its stored size.
 */
package com.sollario.readersdk.readertools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.soldebex.pdf.PDFDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PDFUtils {

	/**
	 * Builds a spread with the left file's pages at insert position 0 and the right file's at
	 * position 1, then saves the result to destinationFilePath. A missing file is replaced by one
	 * newly created blank page, so the output always has content for both sides. The method
	 * returns true only after the save succeeds and false on any exception.
	 */
	public static boolean makeDoublePage(String leftPageFilePath, String rightPageFilePath, String destinationFilePath) {
		try {
			PDFDoc new_doc = new PDFDoc();

			PDFDoc inPdfDoc = null;
			File pdfFile = new File(leftPageFilePath);
			if (pdfFile.exists()) {
				inPdfDoc = new PDFDoc(leftPageFilePath);
				inPdfDoc.initSecurityHandler();
				new_doc.insertPages(0, inPdfDoc, 1, inPdfDoc.getPageCount(), 0, null);

			} else {
				inPdfDoc = new PDFDoc();
				inPdfDoc.initSecurityHandler();
				inPdfDoc.pagePushBack(inPdfDoc.pageCreate());

				new_doc.insertPages(0, inPdfDoc, 1, inPdfDoc.getPageCount(), 0, null);
			}

			PDFDoc inPdfDoc2 = null;

			pdfFile = new File(rightPageFilePath);
			if (pdfFile.exists()) {
				inPdfDoc2 = new PDFDoc(rightPageFilePath);
				inPdfDoc2.initSecurityHandler();

				new_doc.insertPages(1, inPdfDoc2, 1, inPdfDoc2.getPageCount(), 0, null);

			} else {
				inPdfDoc2 = new PDFDoc();
				inPdfDoc2.initSecurityHandler();
				inPdfDoc2.pagePushBack(inPdfDoc2.pageCreate());

				new_doc.insertPages(1, inPdfDoc2, 1, inPdfDoc2.getPageCount(), 0, null);
			}

			new_doc.save(destinationFilePath, 0L, null);

			if (inPdfDoc != null) {
				inPdfDoc.close();
			}

			if (inPdfDoc2 != null) {
				inPdfDoc2.close();
			}

			new_doc.close();

			return true;
		} catch (Exception e) {
			try{
				e.printStackTrace();
			}catch(Exception ex){}
		}
		return false;
	}

    /**
     * Takes the text after "/v/" up to the first "?". Without "/v/" the id is the "v" parameter, as
     * in "watch?v=abc". A "?" before the tag makes substring throw.
     */
    public static String getVideoIdFromYoutubeLink(String url) {
        String vistaScapeTag = "/v/";
        String queryId = url.contains(vistaScapeTag) ? null : Uri.parse(url).getQueryParameter("v");
        if (queryId != null) {
            return queryId;
        }
        int startIndex = url.indexOf(vistaScapeTag) + vistaScapeTag.length();
        if (url.contains("?")) {
            int endIndex = url.indexOf("?");
            return url.substring(startIndex, endIndex);
        } else {
            return url.substring(startIndex);
        }
    }
	
	public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
	        // Any non-null active network counts as available; its connection state is not read.
	        if (info != null) {
	        	return true;
	        }
		return false;
	}

    public static Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
        // The result takes the size and pixel config of bmp1.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // Centres bmp2 over bmp1. A 100x100 base with a 40x20 overlay gives offsets (30, 40). An
        // overlay larger than the base gets negative offsets and is clipped at the edges.
        int centreX = (canvas.getWidth()  - bmp2.getWidth()) / 2;
        int centreY = (canvas.getHeight() - bmp2.getHeight()) / 2;

        canvas.drawBitmap(bmp2, centreX, centreY, null);
        return bmOverlay;
    }

    public static Bitmap loadBitmapFromPath(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.Options bfOptions=new BitmapFactory.Options();
            // With inScaled off, the bitmap keeps the file's pixel size regardless of screen
            // density.
            bfOptions.inScaled = false;
            bfOptions.inDither = true;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable= true;

            // decodeStream returns null for data it cannot decode. A missing file is caught above,
            // so the method returns null in both cases.
            bitmap= BitmapFactory.decodeStream(fis, null, bfOptions);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return  bitmap;
    }
}
