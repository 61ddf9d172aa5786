/*
 * Manages touch tools for the PDF view: it hides the built-in page indicator and pan toolbar and
 * passes gestures to an optional PDFChangeListener. Single-finger drags are locked to the vertical
 * axis while the view is not zoomed in, and the listener can take over moving entirely. Link taps
 * go through an InfinityReader_LinkAction that shares this manager's uriHandledChecker, which
 * stores the flag the link action reports. The next confirmed single tap clears that flag instead
 * of sending tapped(), so a handled link tap is not also reported as a plain tap.
 */
package com.sollario.readersdk.readertools;

import android.view.MotionEvent;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdkv3.activities.sections.reader.tools.PS_ToolsManager;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.LinkAction;

public class InfinityReaderToolManager extends PS_ToolsManager {

    public Listeners.UriClickHandler uriClickHandler;
    public Listeners.PDFChangeListener changeListener;
    /**
     * Set by the link action through uriHandledChecker; onPostSingleTapConfirmed reads it and
     * resets it once.
     */
    public boolean additionalClickOccured = false;
    public EditionStub mEdition;

    public InfinityReaderToolManager(PDFViewCtrl ctrl)
    {
        super(ctrl);

        try
        {
            setBuiltInPageNumberIndicatorVisible(false);
            setBuiltInPanModeToolbarEnable(false);
            uriHandledChecker = new Listeners.UriHandledChecker() {
                @Override
                public void uriHasBeenHandled(boolean uriHasBeenHandled) {
                    additionalClickOccured = uriHasBeenHandled;
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        // Returning false leaves long presses unhandled here.
        return false;
    }

    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float xDistance, float yDistance) {
        try
        {
            //When not zoomed in, lock single-finger moves to the vertical axis
            if (calculatedZoom<=1 && e2!=null && e2.getPointerCount() == 1 && e1!=null) {
                    // Moves the current point's x back to the start point's x, so only the
                    // vertical movement remains.
                    e2.setLocation(e1.getX(), e2.getY());
            }

            if (changeListener!=null) {
                // When a listener exists, its return value replaces the inherited handling and
                // super.onMove is skipped; if the listener throws, the call falls through to
                // super.onMove.
                return changeListener.onMove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onMove(e1, e2, xDistance, yDistance);
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        try
        {
            if (changeListener!=null)
                changeListener.scaleBegin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onScaleBegin(x, y);
    }

    @Override
    public boolean onScale(float x, float y) {
        try
        {
            if (changeListener!=null)
                changeListener.scaleChange(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onScale(x, y);
    }

    /**
     * Zoom state, where calculatedZoom starts at 1, meaning not zoomed; onMove applies its axis
     * lock only while this value is at most 1.
     */
    public double calculatedZoom=1,previousZoom=-1;
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {

        // Super runs first so that its scroll handling is done before the listener's moved() is
        // called.
        super.onScrollChanged(l, t, oldl, oldt);
        try
        {
            if (changeListener!=null)
                changeListener.moved();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostSingleTapConfirmed() {
        super.onPostSingleTapConfirmed();
        try
        {
            if (additionalClickOccured) {
                additionalClickOccured=false;
            } else {
                if (changeListener!=null)
                    changeListener.tapped();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDoubleTapEnd(MotionEvent e) {
        super.onDoubleTapEnd(e);
        try
        {
            // scaleChange(true) marks a zoom made by double tap, while pinch scaling in onScale
            // passes false.
            if (changeListener!=null)
                changeListener.scaleChange(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected LinkAction getLinkAction()
    {
        InfinityReader_LinkAction linkAction=null;
        try {
            // A new link action is built on each call, copying the current handler, checker and
            // edition; if building it throws, null is returned.
            linkAction = new InfinityReader_LinkAction(getPDFViewCtrl());
            linkAction.uriClickHandler = uriClickHandler;
            linkAction.uriHandledChecker = uriHandledChecker;
            linkAction.mEdition = mEdition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  linkAction;
    }

    /**
     * Assigned in the constructor; getLinkAction passes this same instance to each link action it
     * creates.
     */
    public Listeners.UriHandledChecker uriHandledChecker;
}
