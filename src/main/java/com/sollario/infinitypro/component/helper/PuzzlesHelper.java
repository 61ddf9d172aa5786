/*
 * Coalesces puzzle downloads: callers queue a listener and trigger a download, and while one is in
 * flight, further calls only enqueue. The internal listener stores a non-null result in mPuzzles
 * and fans out to every queued listener. It then clears the queue and resets the in-progress flag.
 * A null result counts as a failure and leaves mPuzzles at its previous value.
 */
package com.sollario.infinitypro.component.helper;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Puzzles;
import com.sollario.infinitypro.object.Puzzles;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PuzzlesHelper 
{
	public Puzzles mPuzzles;
	protected Listeners.Listener_Puzzles mDownloadListener;
	
	public ConcurrentLinkedQueue<Listeners.Listener_Puzzles> mPuzzlesListeners;
	/**
	 * Set before a download starts and cleared only by the two notify methods; until one runs,
	 * downloadPuzzles starts nothing new.
	 */
	protected boolean mDownloadInProgress;
	protected InfinityProApplication mApplication;
	
	public PuzzlesHelper(InfinityProApplication application)
	{
		mApplication = application;
		mPuzzlesListeners = new ConcurrentLinkedQueue<Listeners.Listener_Puzzles>();
		mDownloadListener = new Listeners.Listener_Puzzles()
		{
			@Override
			public void downloadComplete(Puzzles puzzles)
			{
				if(puzzles != null)
				{
					mPuzzles = puzzles;
					notifyPuzzlesDownloaded();
				}
				else
				{
					notifyPuzzlesFailed();
				}
			}
			
			@Override
			public void downloadFailed()
			{
				notifyPuzzlesFailed();
			}
		};
	}
	
	/**
	 * Without a listener, the result reaches only mPuzzles and any listeners already queued.
	 */
	public void downloadPuzzles()
	{
		try
		{
			if(!mDownloadInProgress)
			{
				mDownloadInProgress = true;
				Downloader_Puzzles puzzlesDownloader = new Downloader_Puzzles();
				puzzlesDownloader.download(mApplication, mDownloadListener);
			}		
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The listener is queued before the in-progress check, so it joins a running download. A
	 * listener added twice is called twice.
	 */
	public void downloadPuzzles(Listeners.Listener_Puzzles listener)
	{
		try
		{
			//Add to Listener List
			mPuzzlesListeners.add(listener);
			
			//Download Puzzles
			downloadPuzzles();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	protected void notifyPuzzlesDownloaded()
	{
		try
		{
			if(mPuzzlesListeners != null && mPuzzlesListeners.size() > 0)
			{
				for(Listeners.Listener_Puzzles listener : mPuzzlesListeners)
				{
					if(listener != null)
						listener.downloadComplete(mPuzzles);
				}
				mPuzzlesListeners.clear();
			}
			// Reset even when no listener was queued, so the next request can start a fresh
			// download.
			mDownloadInProgress = false;
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	protected void notifyPuzzlesFailed()
	{
		try
		{
			if(mPuzzlesListeners != null && mPuzzlesListeners.size() > 0)
			{
				for(Listeners.Listener_Puzzles listener : mPuzzlesListeners)
				{
					if(listener != null)
						listener.downloadFailed();
				}
				mPuzzlesListeners.clear();
			}
			mDownloadInProgress = false;
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
