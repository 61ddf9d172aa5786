/*
 * Tool manager for the reader's PDF view that hides the built-in page indicator and pan toolbar,
 * ignores long presses, and builds each link tap's PS_LinkAction with the current edition.
 */
package com.sollario.readersdkv3.activities.sections.reader.tools;

import android.view.MotionEvent;

import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.LinkAction;
import com.soldebex.pdf.tools.ToolManager;

public class PS_ToolsManager extends ToolManager
{
    protected PS_Edition edition;

    public void setEdition(PS_Edition edition)
    {
        this.edition = edition;
    }

    public PS_ToolsManager(PDFViewCtrl pdfViewCtrl)
    {
        super(pdfViewCtrl);
        setBuiltInPageNumberIndicatorVisible(false);
        setBuiltInPanModeToolbarEnable(false);
    }

    @Override
    protected LinkAction getLinkAction()
    {
        // A new action is built for each call with the edition set at that moment, so setEdition
        // affects only later taps.
        return new PS_LinkAction(getPDFViewCtrl(), edition);
    }

    @Override
    public boolean onLongPress(MotionEvent e)
    {
        // Skips the base implementation, so its long-press handling never runs.
        return false;
    }
}
