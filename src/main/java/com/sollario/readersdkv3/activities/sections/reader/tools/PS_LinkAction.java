/*
 * Handles a confirmed single tap on a PDF link annotation by reading the link's action while the
 * document is locked. A URI action is first offered to the application as an Atex object.
 * Otherwise it may be passed to the application with the edition and the current page, and it is
 * then opened as an e-mail, a video or web view, or a page number. GoTo actions are run by the
 * view itself. The tools manager in this package builds instances with its current edition, which
 * may be null.
 */
package com.sollario.readersdkv3.activities.sections.reader.tools;

import android.content.Intent;
import android.net.Uri;

import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.LinkAction;
import com.soldebex.sdf.Obj;

import java.net.MalformedURLException;
import java.net.URL;

public class PS_LinkAction extends LinkAction
{
    /**
     * Passed to the application's link handling; when null, that call is skipped and only the
     * intent or page handling below runs.
     */
    protected PS_Edition edition;

    /**
     * Leaves the edition null, so taps from this instance never reach the application's
     * doLinkAction.
     */
    public PS_LinkAction(PDFViewCtrl ctrl)
    {
        super(ctrl);
    }

    public PS_LinkAction(PDFViewCtrl ctrl, PS_Edition edition)
    {
        super(ctrl);
        this.edition = edition;
    }

    @Override
    public void onPostSingleTapConfirmed()
    {
        // Set before any check, so the next tool mode is chosen even when no link lies under the
        // tap; mLink is the inherited tapped link.
        mNextToolMode = 1;

        if (mLink != null)
        {
            try
            {
                // The finally block releases this lock on every path, including exceptions thrown
                // while reading the action.
                mPDFView.docLock(true);
                Action action = mLink.getAction();
                if (action != null)
                {
                    int actionType = action.getType();
                    if (actionType == Action.e_URI)
                    {
                        Obj uriObj = action.getSDFObj();
                        // The target string is stored under the "URI" key of the action's
                        // dictionary; a missing key gives null and the tap does nothing.
                        uriObj = uriObj.findObj("URI");

                        if (uriObj != null)
                        {
                            String uri = uriObj.getAsPDFText();

                            Intent intent = null;

                            V3_Application application = (V3_Application)mPDFView.getContext().getApplicationContext();

                            //ATEX ACTION
                            PS_AtexHandler.AtexObject atexObject = PS_AtexHandler.AtexObject.fromString(uri);

                            // An Atex object takes precedence: when the string parses as one, none
                            // of the e-mail, URL or page handling below runs.
                            if(atexObject != null)
                            {
                                application.doAtexAction(mPDFView.getContext(), atexObject);
                            }
                            else
                            {

                                if (edition != null)
                                {
                                    // This call does not end the handling: the e-mail, URL and
                                    // page checks below still run after it.
                                    application.doLinkAction(mPDFView.getContext(), uri, edition, mPDFView.getCurrentPage());
                                }

                                if (uri.contains("@"))
                                {
                                    intent = new Intent(Intent.ACTION_SEND);
                                    String[] emailAddr = {uri};
                                    intent.putExtra(Intent.EXTRA_EMAIL, emailAddr);
                                    // Only the address and the type are set here; the intent is
                                    // started after the branches.
                                    intent.setType("text/html");

                                } else if (isUrl(uri))
                                {
                                    // A plain substring match, so a URL containing "youtube"
                                    // anywhere in its host or path takes this branch.
                                    if (uri.contains("youtube"))
                                    {
                                        // The id is the "v" parameter, or else the last path
                                        // segment, e.g. "abc" for "watch?v=abc&t=5" and "v/abc".
                                        String videoID = getYoutubeId(uri);

                                        String packageName = "com.google.android.youtube";
                                        // The app counts as installed when the package manager
                                        // returns a launch intent for this package name.
                                        boolean isYoutubeInstalled = isAppInstalled(packageName);

                                        Intent youTube = new Intent(Intent.ACTION_VIEW);

                                        if (isYoutubeInstalled)
                                        {
                                            // Opens the app's own scheme with only the extracted
                                            // id; without the app, the original web URL is opened
                                            // instead.
                                            youTube.setData(Uri.parse("vnd.youtube://" + videoID));
                                        }
                                        else
                                        {
                                            youTube.setData(Uri.parse(uri));
                                        }
                                        // Started directly here, so intent stays null and the
                                        // final start below is skipped.
                                        mPDFView.getContext().startActivity(youTube);
                                    }
                                    else if (uri.contains("vimeo"))
                                    {
                                        getVimeoId(uri);
                                        // Vimeo links are opened with their full original URL.
                                        Intent view = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                        mPDFView.getContext().startActivity(view);
                                    }
                                    else
                                    {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        // Anything that is neither an e-mail nor a URL is treated
                                        // as a page number, so "12" jumps to page 12; a
                                        // non-numeric string throws and the page stays unchanged.
                                        int pnum = Integer.parseInt(uri);
                                        mPDFView.setCurrentPage(pnum);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }

                                if (intent != null)
                                {
                                    mPDFView.getContext().startActivity(intent);
                                }
                            }
                        }
                    } else if (actionType == Action.e_GoTo)
                    {
                        // Internal destinations are carried out by the view itself.
                        mPDFView.executeAction(action);
                    }


                    // Redraws after both URI and GoTo handling, and also for any other action
                    // type.
                    mPDFView.invalidate();
                }
            } catch (Exception ex)
            {
            } finally
            {
                mPDFView.docUnlock();
            }

        }
    }

    protected boolean isAppInstalled(String packageName)
    {
        // A launch intent exists only for an installed package that has a launchable activity.
        Intent mIntent = mPDFView.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isUrl(String urlStr)
    {
        boolean result = false;
        try
        {
            new URL(urlStr);
            result = true;
        }
        catch (MalformedURLException e)
        {
            return false;
        }

        return result;
    }

    protected String getYoutubeId(String uri)
    {
        Uri parsed = Uri.parse(uri);
        String id = parsed.getQueryParameter("v");
        if (id == null)
        {
            id = parsed.getLastPathSegment();
        }
        // Falls back to the whole input when there is neither a v parameter nor a path segment, so
        // a non-null uri never yields null.
        return id != null ? id : uri;
    }

    protected String getVimeoId(String uri)
    {
        String[] newArray = uri.split("/");
        return newArray[newArray.length - 1];
    }
}
