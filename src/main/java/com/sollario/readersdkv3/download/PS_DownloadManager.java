/*
 * Keeps a queue of edition downloads stored in a local database, runs at most one edition download
 * at a time, and tells registered listeners when the data changes. savedEditions is an in-memory
 * snapshot of the database rows. It is re-read after each write so that choosing the next edition
 * sees the current state. A download goes through tryStartDownload, which asks the application for
 * permission unless access is already granted. doDownload then builds a downloader whose progress
 * listener writes progress to the database. When the downloader finishes or is interrupted, the
 * listener clears it and starts the next queued edition. destroy closes the database and nulls the
 * fields, so the object must not be used after it.
 */
package com.sollario.readersdkv3.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.core.IndexedHashMap;
import com.sollario.readersdkv3.core.PS_NotificationHelper;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.sql.PS_EditionDataSource;
import com.sollario.readersdkv3.sql.models.PS_EditionModel;
import com.sollario.readersdkv3.sql.models.PS_PageModel;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PS_DownloadManager {

	protected PS_EditionDownloader		downloader;
	protected PS_EditionDataSource 		editionDataSource;
	protected Context 					context;
	/**
	 * Snapshot of the database editions, walked in order by getEditionToDownload; every database
	 * write is followed by a reload so the queue choice is not stale.
	 */
	protected IndexedHashMap<String, PS_EditionModel> savedEditions;
	/**
	 * Keyed by tag, so adding with a tag already present replaces that listener; listeners are
	 * notified in insertion order.
	 */
	private LinkedHashMap <String, V3_Listeners.GenericListener> dbListeners = new LinkedHashMap<String, V3_Listeners.GenericListener>();
	protected V3_Application 			application;
	/**
	 * Set by removeAll while a download is running; the next tryStartDownload call consumes it and
	 * wipes the queue instead of starting another edition.
	 */
	private boolean	clearMode=false;
	
    /**
     * Single outside listener that gets started, progress, finished and cancelled events for
     * whichever edition is downloading.
     */
    protected V3_Listeners.DownloaderListener currentDownloadListener;

	public PS_EditionDataSource getEditionDataSource() {
		return editionDataSource;
	}

    private ArrayList <EditionsListener> editionsListeners = new ArrayList<PS_DownloadManager.EditionsListener>();

    public PS_DownloadManager(V3_Application application, PS_NotificationHelper notificationHelper)  {
		this.application = application;
	    // context must be set before createEditionDataSource, because the factory, which
	    // subclasses may override, builds the data source from it.
	    this.context = application;
	    editionDataSource = createEditionDataSource();
		editionDataSource.open();
		this.savedEditions = editionDataSource.getEditions();
	}

    public void setCurrentDownloadListener(V3_Listeners.DownloaderListener currentDownloadListener) {
        this.currentDownloadListener = currentDownloadListener;
    }

	/**
	 * The database is closed before the running downloader is cancelled; interupted checks
	 * editionDataSource for null, so a late callback returns early instead of touching the closed
	 * source.
	 */
	public void destroy() {
		application = null;
		context = null;
		savedEditions.clear();
		savedEditions = null;
		editionDataSource.close();
		editionDataSource = null;
		
		dbListeners.clear();
		dbListeners = null;
		if(downloader!=null) {
			downloader.doCancel(true);
		}
		downloader = null;
	}

	protected PS_EditionDataSource createEditionDataSource() {
		return new PS_EditionDataSource(context);
	}

	/**
	 * The edition is looked up in the old snapshot before the database changes; if the lookup
	 * gives null, tryStartDownload starts nothing unless a removeAll is pending.
	 */
	public void resumeDownload(String guid) {
		PS_EditionModel downloadEdition = getEditionToDownload(guid);
		editionDataSource.resumeDownload(guid);
		this.savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
		tryStartDownload(downloadEdition);
	}
	/**
	 * Does nothing while a download is running or when no edition qualifies; otherwise it shows
	 * the resume prompt without an answer listener.
	 */
	public void tryResumeDownloads(Context context) {
		if(downloader==null) {
		    PS_EditionModel downloadEdition = getEditionToDownload();
		    if(downloadEdition!=null) {
		    	tryResumeDownloads(context, downloadEdition, null);
		    }
		}
	}

	public void tryResumeDownloads(Context context, V3_Listeners.ConfirmationListener answerListener) {
		if(downloader==null) {
		    PS_EditionModel downloadEdition = getEditionToDownload();
		    if(downloadEdition!=null) {
		    	tryResumeDownloads(context, downloadEdition, answerListener);
		    }
		}
				
	}

	public boolean downloadInProgress() {
		return downloader!=null;
	}

	/*
	 * Returns a reference to the current PS_EditionModel being downloaded
	 */
	public PS_EditionModel getCurrentdownload() {
		return downloader!=null?downloader.getEdition():null;
	}
	
	/**
	 * Yes starts whatever getEditionToDownload picks at that moment, which need not be
	 * downloadEdition. No only sets download_state to 1 in memory, so getEditionToDownload() skips
	 * that edition until the snapshot is reloaded. Exceptions in either button handler are printed
	 * and swallowed.
	 */
	public void tryResumeDownloads(Context context, final PS_EditionModel downloadEdition, final V3_Listeners.ConfirmationListener answerListener) {
		if(downloader==null&&downloadEdition!=null) { // ask the user before resuming the queue
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.str_resume_downloads))
            .setCancelable(false)
            .setPositiveButton(context.getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                   try {
                	   dialog.cancel();
                	   tryStartDownload();
                	   if(answerListener!=null) {
                       		answerListener.positive();
                       }
                   }
                   catch(Exception ex) {
                	   ex.printStackTrace();
                   }
                }
            })
            .setNegativeButton(context.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                   try {
                	   dialog.cancel();
                	   downloadEdition.download_state = 1;
                       if(answerListener!=null) {
                    	   answerListener.negative();
                       }
                   }
                   catch(Exception ex) {
                	   ex.printStackTrace();
                   }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
		}
	}
	
	protected void tryStartDownload()
	{
		tryStartDownload(getEditionToDownload());
	}
	
	protected void tryStartDownload(PS_EditionModel downloadEdition)
	{
		tryStartDownload(downloadEdition, false);
	}
	
	protected void tryStartDownload(final PS_EditionModel downloadEdition, boolean accessGranted)
	{
		// A pending removeAll takes priority: the queue is wiped and nothing new starts on this
		// call.
		if(clearMode) {
			clearMode = false;
			doRemoveAll();
		}
		else if(downloadEdition!=null) {
			if(accessGranted) {
				doDownload(downloadEdition);
			}
			else {
	    		// doDownload runs only from onAccessGranted; a denial is handed back to the
	    		// application together with the edition's date.
	    		application.requestDownloadPermission(context, downloadEdition.pubGuid, downloadEdition.guid, false, new V3_Listeners.GetAccessListener() {
					@Override
					public void onAccessGranted() {
						doDownload(downloadEdition);
					}
					@Override
					public void onAccessDenied() {
						application.accessDenied(context, downloadEdition.pubGuid, downloadEdition.guid, downloadEdition.date);
					}
				});
			}
		}	
	}
	
	protected void doDownload(final PS_EditionModel downloadEdition) {
		// A downloader that already exists blocks a second one, which keeps downloads to one at a
		// time. Progress resets to 0 and the database marks the edition started before the task
		// runs.
		if(downloader==null) {
			downloadEdition.downloadProgress = 0;
			editionDataSource.startDownload(downloadEdition.guid);
			downloader = getEditionDownloader();
			downloader.setEdition(downloadEdition);
			downloader.setEditionDataSource(editionDataSource);
			downloader.setContext(context);
			downloader.setApplication(application);
			downloader.setProgressListener(new V3_Listeners.ProgressListener() {
				@Override
				public void updateProgress(Integer progress) {
					// The database is written first, then the subclass hook, then the listeners,
					// so listeners reading the data see the new progress.
					editionDataSource.setDownloadProgress(downloadEdition.guid, progress);
					updateEditionProgress(downloadEdition.guid, progress);
					notifiyDataChanged();
                    if(currentDownloadListener!=null) {
                        currentDownloadListener.progressUpdate(progress);
                    }
				}
				@Override
				public void finished() {
					editionDataSource.notifyDownloadFinished(downloadEdition.guid);
					// downloadFinished ends in prepareNextDownload, which nulls downloader;
					// without that, the tryStartDownload call below would hit the guard in
					// doDownload and start nothing.
					downloadFinished(downloadEdition.guid);
					notifiyDataChanged();
					tryStartDownload();
                    if(currentDownloadListener!=null) {
                        currentDownloadListener.finished();
                    }

				}
				@Override
				public void interupted() {
					if(editionDataSource==null) {
						return;
					}
					editionDataSource.pauseDownload(downloadEdition.guid);
					// This also nulls downloader, so the next queued edition, or a pending
					// removeAll, can run in tryStartDownload.
					downloadInterupted();
					notifiyDataChanged();
					tryStartDownload();
                    if(currentDownloadListener!=null) {
                        currentDownloadListener.cancelled();
                    }
				}
			});
			downloader.execute();
			downloadStarted(downloadEdition.guid);
			// The reload follows startDownload's database change so the snapshot shows the edition
			// as started.
			this.savedEditions = editionDataSource.getEditions();
			notifiyDataChanged();
		}
	}
	
	protected PS_EditionDownloader getEditionDownloader() {
		// Called once per download; subclasses can override it to supply a different downloader.
		return new PS_PDFRetrieverFull();
	}
	
	/**
	 * Empty hook, called on every progress update after the database write.
	 */
	protected void updateEditionProgress(String editionGuid, int progress){}

    public void downloadEdition(PS_Edition edition, Context context) {
        downloadEdition(edition, context, false);
    }
	public void downloadEdition(final PS_Edition edition, final Context context, boolean accessGranted) {
        // Without a network only a toast is shown; with one, the permission flow matches
        // tryStartDownload.
        if (application.isNetworkAvailable()) {
            if (accessGranted) {
				doDownloadEdition(edition);
			} else {
				application.requestDownloadPermission(context, edition.pubguid, edition.editionguid, false, new V3_Listeners.GetAccessListener() {
					@Override
					public void onAccessGranted() {
						doDownloadEdition(edition);
					}
					@Override
					public void onAccessDenied() {
						application.accessDenied(context, edition.pubguid, edition.editionguid, edition.date);
					}
				});
			}
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.str_no_network_available), Toast.LENGTH_SHORT).show();
        }

	}

	private void doDownloadEdition(PS_Edition edition) {
		// An edition already in the database is never recreated. States 4 and 2 only show a toast.
		// State 1 is resumed and started with access already granted. Any other state does
		// nothing.
		PS_EditionModel thisEdition = editionDataSource.getEdition(edition.editionguid);
	            
        if (thisEdition != null) {
           	if (thisEdition.download_state == 4
           			|| thisEdition.download_state == 2
           			|| thisEdition.download_state == 2
           			) {
                Toast.makeText(context, context.getResources().getString(R.string.str_edition_already_in_downloads),
                        Toast.LENGTH_SHORT).show();
            } 
           	else if (thisEdition.download_state == 1) {
                Toast.makeText(context, context.getResources().getString(R.string.str_download_will_be_resumed),
                        Toast.LENGTH_SHORT).show();
        		editionDataSource.resumeDownload(thisEdition.guid);
        		this.savedEditions = editionDataSource.getEditions();
        		notifiyDataChanged();
        		tryStartDownload(thisEdition, true);
            }
        }
        else {
        	// A new edition is tracked, stored and queued; tryStartDownload() then asks for
        	// permission again and starts whatever getEditionToDownload picks.
        	application.trackDownload(edition.pubguid, edition.editionguid);
            Toast.makeText(context, context.getResources().getString(R.string.str_edition_added_to_download_queue),
                    Toast.LENGTH_SHORT).show();
            // An empty pages string is stored as 1 page; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            editionDataSource.createEdition(edition.editionguid, edition.pubguid, (!edition.pages.equals("") ? Integer.parseInt(edition.pages) : 1),
            		edition.name, edition.date, edition.pubName);
            this.savedEditions = editionDataSource.getEditions();
			notifiyDataChanged();
			tryStartDownload();
        }
	}

	/**
	 * Matches the exact guid and returns the edition whenever its download_state is below 4,
	 * including state 1.
	 */
	protected PS_EditionModel getEditionToDownload(String guid) {

			for (PS_EditionModel pEdition : savedEditions.values()) {
				if(pEdition.guid.equals(guid)) {
					if(pEdition.download_state<4) {
						return pEdition;
					}
				}
			}
		
		return null;
	}
	
	/**
	 * Returns the first edition in snapshot order whose state is below 4 and not 1; with states 1,
	 * 3, 0 in that order it returns the one in state 3.
	 */
	protected PS_EditionModel getEditionToDownload() {

		for (PS_EditionModel pEdition : savedEditions.values()) {
			if(pEdition.download_state<4 && pEdition.download_state!=1) {
				return pEdition;
			}
		}
	
		return null;
	}

	/**
	 * Only the running edition's downloader is cancelled, with false; every branch then deletes
	 * the edition's row and notifies listeners.
	 */
	public void cancelDownload(String guid) {
		if(downloader!=null) {
			if(downloader.getEditionGuid().equalsIgnoreCase(guid)) {
				downloader.doCancel(false);
				deleteEdition(guid);
			}
			else {
				deleteEdition( guid);
			}
        }
        else {
        	deleteEdition(guid);
        }
	}

	public void deleteEdition(String guid) {
		editionDataSource.deleteEdition(guid);
		this.savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
		editionDeleted(guid);
	}
	
	/**
	 * For the running edition the downloader is cancelled with true before the row is paused; in
	 * every branch the row is paused, the snapshot reloaded and listeners notified.
	 */
	public void pauseEdition(String guid) {
		if(downloader!=null) {
			if(downloader.getEditionGuid().equalsIgnoreCase(guid)) {
				downloader.doCancel(true);
				pauseQueuedItem(guid);
			}
			else {
				pauseQueuedItem( guid);
			}
        }
        else {
        	pauseQueuedItem( guid);
        }
		this.savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
	}

	protected void pauseQueuedItem(String guid) {
		editionDataSource.pauseDownload(guid);
		this.savedEditions = editionDataSource.getEditions();
	}

	/**
	 * Unlike pauseEdition, this neither cancels a running downloader nor notifies listeners.
	 */
	public void pauseDownload(String guid) {
		editionDataSource.pauseDownload(guid);
		this.savedEditions = editionDataSource.getEditions();
	}
	
	protected void notifiyDataChanged() {

			// finished serves as the data-changed signal for every registered db listener.
			for (V3_Listeners.GenericListener dbLlistener : dbListeners.values()) {
				dbLlistener.finished();
			}

	}

	public void addDbListener(String tag, final V3_Listeners.GenericListener dbListener) {
		dbListeners.put(tag, dbListener);
	}

	public void removeDbListener(String tag) {
		dbListeners.remove(tag);
	}

	protected void prepareNextDownload() {
		// Clearing downloader is what lets doDownload accept the next edition.
		downloader = null;
		//Update the saved list.
		this.savedEditions = editionDataSource.getEditions();
        
	}

	protected void downloadFinished(String editionGuid) {
		
		// Listeners run before prepareNextDownload, so during editionFinished downloadInProgress
		// still returns true.
		for(EditionsListener editionsListener: editionsListeners) {
			editionsListener.editionFinished(editionGuid);
		}
		//Do any download finished cleanup/syncing
		prepareNextDownload();
	}
    
    protected void downloadInterupted() {
    	//Do any download interupted cleanup/syncing
		prepareNextDownload();
	}

	protected void editionDeleted(String editionGuid) {
		for(EditionsListener editionsListener: editionsListeners) {
			editionsListener.editionDeleted(editionGuid);
		}
	}


	protected void downloadStarted(String editionGuid) {
        // The single current listener hears about the start before the edition listeners do.
        if(currentDownloadListener!=null) {
            currentDownloadListener.started();
        }
		for(EditionsListener editionsListener: editionsListeners) {
			editionsListener.downloadStarted(editionGuid);
		}
	}

	public void savePage(Page pagePdf, String pageguid, String eid, String pid, int pnum, String name, String date, String pubName) {
		
		try {
			// The page is copied into a new one-page document saved at the application's page
			// path. A PDF error is only printed, and the database row and toast are still handled
			// afterwards.
			PDFDoc doc = new PDFDoc();
			doc.pagePushBack(pagePdf);
			String fileName = application.getPagePath(context, eid, pnum);
			doc.save(fileName, 0L, null);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		
		final PS_PageModel page = editionDataSource.getPage(pageguid);
		// A page already known by guid is not added again, but its file has already been
		// overwritten by the save above.
		if(page==null) {
			editionDataSource.createPage(pageguid, eid, pid, pnum, name, date, pubName);
			Toast.makeText(context, context.getResources().getString(R.string.str_page_added_to_downloads), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(context, context.getResources().getString(R.string.str_page_already_in_downloads), Toast.LENGTH_SHORT).show();
		}
	}

	public void deletePage(String pageGuid) {
		PS_PageModel page = editionDataSource.getPage(pageGuid);
		if(page!=null) {
			// The file is removed before the row; a guid with no row changes nothing, and
			// savedEditions is not reloaded here.
			File file = new File(application.getPagePath(application, page.eguid, page.page));
			if(file.exists()) {
				file.delete();
			}
			
			editionDataSource.deletePage(pageGuid);
			notifiyDataChanged();
		}
	}

	
	public void setContext(Context context) {
		// Affects later toasts and downloaders; a running downloader keeps the context it was
		// given in doDownload.
		this.context = context;
	}
	
	public void addEditionListener(EditionsListener editionsListener) {
		editionsListeners.add(editionsListener);
	}

	public void removeEditionListener(EditionsListener editionsListener) {
		editionsListeners.remove(editionsListener);
	}
	
	public ArrayList<EditionsListener> getEditionsListeners() {
		// Returns the live list, so a caller that changes it changes who gets notified.
		return editionsListeners;
	}

	public void removeAll() {
		// While a download is running the wipe is deferred: clearMode is set, the downloader is
		// cancelled, and the next tryStartDownload carries out the clear.
		if(downloader!=null) {
			clearMode=true;
			downloader.doCancel(true);
		}
		else {
			doRemoveAll();
		}
	}
	
	private void doRemoveAll() {
		editionDataSource.removeAll();
		this.savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
	}
	
    /**
     * Notified for downloads started, editions finished and editions deleted.
     */
    public static interface EditionsListener { 

        public abstract void downloadStarted(String editionguid);
        public abstract void editionFinished(String editionguid);
        public abstract void editionDeleted(String editionguid);
    }
}
