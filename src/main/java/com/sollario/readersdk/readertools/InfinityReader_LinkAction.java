/*
 * Handles a confirmed single tap on a PDF link by sending URI links to a custom handler, a YouTube
 * or other viewer app, or a browser, and by running go-to links in the viewer. The document stays
 * locked from reading the link's action until the view is redrawn, and the lock is released in a
 * finally block. The public handler and checker fields are set by the caller. When either is null,
 * the step that uses it is skipped.
 */
package com.sollario.readersdk.readertools;

import android.content.Intent;
import android.net.Uri;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdkv3.activities.sections.reader.tools.PS_LinkAction;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.sdf.Obj;

public class InfinityReader_LinkAction extends PS_LinkAction {

	/**
	 * Passed through unchanged to uriClickHandler along with each URI it receives.
	 */
	public EditionStub mEdition;
	public Listeners.UriClickHandler uriClickHandler;
	/**
	 * Told true after each link this class launches or hands off; nothing here ever reports false.
	 */
	public Listeners.UriHandledChecker uriHandledChecker;

	public InfinityReader_LinkAction(PDFViewCtrl ctrl) {
		super(ctrl);
	}
	
	@Override
	public void onPostSingleTapConfirmed() {
        try {
            mNextToolMode = 1;
            // mLink comes from the parent tool; without a link, the tap only sets the next tool
            // mode.
            if (mLink != null) {
                try{
                    // The document lock is held while the action and its URI object are read. The
                    // finally block below releases it even when any of these calls throws.
                    mPDFView.docLock(true);
                    com.soldebex.pdf.Action action = mLink.getAction();
                    if (action != null) {
                        final int type = action.getType();
                        // 5: URI action, 0: go-to action
                        if (type == 5) {
                            Obj uri_obj = action.getSDFObj();
                            // A URI action with no "URI" entry gives null here, and no intent is
                            // started.
                            uri_obj = uri_obj.findObj("URI");
                            if (uri_obj != null) {
                                String uri = uri_obj.getAsPDFText();

                                Intent newAppIntent = null;
                                boolean isLinkForNewApp = false;

                                PS_AtexHandler.AtexObject atexObject = PS_AtexHandler.AtexObject.fromString(uri);

                                // Strings that PS_AtexHandler recognises go only to the click
                                // handler. Without a handler, such a tap does nothing.
                                if (atexObject != null) {
                                    if (uriClickHandler != null) {
                                        uriClickHandler.handleUri(mEdition, 0, uri, mPDFView);
                                        if (uriHandledChecker != null)
                                            uriHandledChecker.uriHasBeenHandled(true);
                                    }
                                }else {
                                    Uri openLinkUrl = null;
                                    // A string with no dot is never turned into a Uri, so
                                    // openLinkUrl stays null and none of the branches below run.
                                    if (uri.contains(".")) {
                                        openLinkUrl = getUrl(uri);
                                    }

                                    if (openLinkUrl != null) {
                                        // These checks are substring matches on the raw string and
                                        // come before the click handler. A link with "youtube" or
                                        // "vimeo" anywhere in it therefore always opens directly
                                        // and never reaches uriClickHandler.
                                        if (uri.contains("youtube")) {
                                            String videoId = getYoutubeId(uri);
                                            boolean youtubeInstalled = isAppInstalled("com.google.android.youtube");

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            if (youtubeInstalled) {
                                                // The vnd.youtube scheme opens the video in the
                                                // installed app. Otherwise the normalised web URL is
                                                // used.
                                                intent.setData(Uri.parse("vnd.youtube://" + videoId));
                                            } else {
                                                intent.setData(openLinkUrl);
                                            }

                                            mPDFView.getContext().startActivity(intent);
                                            if (uriHandledChecker != null)
                                                uriHandledChecker.uriHasBeenHandled(true);

                                        } else if (uri.contains("vimeo")) {
                                            getVimeoId(uri);

                                            Intent intent = new Intent(Intent.ACTION_VIEW, openLinkUrl);
                                            mPDFView.getContext().startActivity(intent);
                                            if (uriHandledChecker != null)
                                                uriHandledChecker.uriHasBeenHandled(true);

                                        } else if (uriClickHandler != null) {
                                            uriClickHandler.handleUri(mEdition, 0, uri, mPDFView);
                                            if (uriHandledChecker != null)
                                                uriHandledChecker.uriHasBeenHandled(true);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, openLinkUrl);
                                            mPDFView.getContext().startActivity(intent);
                                            if (uriHandledChecker != null)
                                                uriHandledChecker.uriHasBeenHandled(true);
                                        }
                                    }

                                    if (isLinkForNewApp) {
                                        mPDFView.getContext().startActivity(newAppIntent);
                                        if (uriHandledChecker != null)
                                            uriHandledChecker.uriHasBeenHandled(true);
                                    }
                                }
                            }
                        } else if (type == 0) {
                            mPDFView.executeAction(action);
                        }

                        // Runs for every action type, including types other than 5 and 0, which
                        // are otherwise ignored.
                        mPDFView.invalidate();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    mPDFView.docUnlock();
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	public static Uri getUrl(String urlLink) {
		Uri uri = null;
		try{
			if (!urlLink.contains("http://") && !urlLink.contains("https://") && !urlLink.contains("@") && urlLink.contains(".")) {
				urlLink = "http://" + (!urlLink.contains("www") ? "www." : "") + urlLink;
			}
			uri = Uri.parse(urlLink);
		}catch(Exception ex) {}
		return uri;
	}
}
