/*
 * Tool manager for a PDF view control that sends move gestures to a change listener when one is
 * set; without a listener, or if the listener throws, the inherited move handling runs.
 */
package com.sollario.mustachetest.fragment.reader.singlepdf;

import android.view.MotionEvent;

import com.sollario.readersdk.readertools.InfinityReaderToolManager;
import com.soldebex.pdf.PDFViewCtrl;

public class SinglePdfToolManager extends InfinityReaderToolManager {

	@Override
	public boolean onMove(MotionEvent e1, MotionEvent e2, float x_distance,
			float y_distance) {
		try
		{
			if (changeListener != null)
			{
				// The listener's result is returned as is, so the inherited handling is skipped
				// whenever a listener is set.
				return changeListener.onMove();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return super.onMove(e1, e2, x_distance, y_distance);
	}
	
	public SinglePdfToolManager(PDFViewCtrl ctrl) {
		super(ctrl);
	}

}
