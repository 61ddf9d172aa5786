/*
 * Downloads the sections feed, splits its JSON "Data" object into one parser job per section, runs
 * those jobs on a thread pool and rebuilds the parsed sections in index order before reporting
 * them. download loads the saved section index and active flags plus a summary word limit, then
 * hands off to the base class; setFeedUrl builds the request URL and parseResult takes the
 * response text. parseResult copies shared settings into static fields of SectionParserRunnable,
 * queues one runner per section that has a SectionID, and sets sectionCount to the number of
 * runners. Each runner reports through mSectionListener; the last report completes the download,
 * while a failure cancels queued work and falls back to the cached feed.
 */
package com.sollario.infinitypro.component.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.concurrent.SectionParserRunnable;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Downloader_Sections extends Downloader_Feed
{
	/**************************************
	 * ---------------Vars-----------------
	 **************************************/
	protected SparseBooleanArray mSectionsActive;
	/**
	 * Loaded in download and handed to every runner through a static field in parseResult.
	 */
	protected SparseIntArray mSectionsIndex;
	/**
	 * Parsed sections keyed by index; a SparseArray keeps its keys sorted, so reading it by keyAt
	 * yields sections in ascending index order.
	 */
	protected SparseArray<Section> mOrderedSections;
	protected ArrayList<Section> mSections;
	
	protected long mTimestamp;

	/**
	 * Runners still expected to report; each sectionParsed call lowers it by one and reaching zero
	 * completes the download.
	 */
	protected int sectionCount;
	private static int NUMBER_OF_CORES =  Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	protected boolean isCancelled = false;
	protected int mWordLimit;

	public String mPlaceholder, mFormat, mShortFormat, mLongFormat;
	public boolean mDisableDateConversion;
	
	public String mUserId,mAppPlatId;
	
	private final BlockingQueue<Runnable> mWorkQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Because the work queue is unbounded, the executor only adds threads beyond its core size of
	 * one when the queue rejects a task, which this queue does not do, so runners run one at a
	 * time in submission order.
	 */
	private ThreadPoolExecutor mWorkPool =  new ThreadPoolExecutor(1, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);

	/**************************************
	 * -------Implementation Methods-------
	 **************************************/
	public void cancelAll()
	{
		// Only runners still waiting in the queue are reached here; the array is typed
		// SectionParserRunnable, so any other queued task makes toArray throw, and the catch below
		// swallows that.
		try
		{
		    // Set first so a parseResult loop still walking the keys stops creating runners.
		    isCancelled = true;
		    SectionParserRunnable[] workers = new SectionParserRunnable[mWorkQueue.size()];
			mWorkQueue.toArray(workers);
			int n = workers.length;
			for (int i = 0; i < n; i++)
			{
				SectionParserRunnable runner = workers[i];
				Thread thread = runner.mThread;
				if (thread != null)
					thread.interrupt();
			}
			// Cleared runners never report, so sectionCount does not reach zero and no completion
			// is sent for this parse.
			mWorkQueue.clear();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void download(Context con, Listeners.Listener_FeedDownloads _listener)
	{
		try
		{
			// The index and active flags are loaded only when the context is the application
			// object; otherwise the previous values, possibly null, are kept.
			if(con instanceof InfinityProApplication)
			{
				InfinityProApplication app = (InfinityProApplication)con;
				mSectionsIndex = app.mSectionsHandler.loadSectionsIndex();
				mSectionsActive = app.mSectionsHandler.loadSectionsActive();
			}
			
			mWordLimit = con.getResources().getInteger(R.integer.article_summary_wordCount);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Reached even if loading above threw, so the download goes ahead with whatever state was
		// set.
		super.download(con, _listener);
	}
	
	@Override
	protected void setFeedUrl()
	{
		mFeedUrl = context.getString(R.string.root_url) + context.getString(R.string.urls_sections);
		// String.replace throws NullPointerException if mAppPlatId is null, so it must be set
		// before download.
		mFeedUrl = mFeedUrl.replace("{APP_PLATFORM_ID}", mAppPlatId);
		
		// The user id is appended straight after the sections path; no separator is added here.
		if(!TextUtils.isEmpty(mUserId))
			mFeedUrl += mUserId;
	}
	
	@Override
	protected void parseResult(String result)
	{
		try
		{
			// Taken before parsing so saveLastUpdateTime stores when this response was handled.
			mTimestamp = System.currentTimeMillis();
			if(!TextUtils.isEmpty(result))
			{
				JSONObject rootObj = new JSONObject(result);
				if(rootObj != null)
				{
					String lastUpdated = rootObj.optString("Last_Updated");
					// Cached responses never overwrite the stored update time.
					if(!TextUtils.isEmpty(lastUpdated) && !isFromCache)
						saveLastUpdateTime(lastUpdated);
				
					JSONObject dataObj = rootObj.optJSONObject("Data");
					if(dataObj != null)
					{
						Iterator<String> iter = dataObj.keys();

						mOrderedSections = new SparseArray<Section>();
						mSections = new ArrayList<Section>();

						// Provisional; replaced below by the number of runners actually built.
						sectionCount = dataObj.length();

						//Pass through required items to worker
						SectionParserRunnable.mSectionsActive = mSectionsActive;
						SectionParserRunnable.mSectionsIndex = mSectionsIndex;
						SectionParserRunnable.mWordLimit = mWordLimit;
						
						// These fields are static, so every runner shares the values from the most
						// recent parse.
						SectionParserRunnable.mPlaceholder = mPlaceholder;
						SectionParserRunnable.mDisableDateConversion = mDisableDateConversion;
						SectionParserRunnable.mFormat = mFormat;
						SectionParserRunnable.mShortFormat = mShortFormat;
						SectionParserRunnable.mLongFormat = mLongFormat;
						
						Stack<SectionParserRunnable> runners = new Stack<SectionParserRunnable>();
						while (iter.hasNext()) 
				        {
							// Cancelling stops the key walk, but runners already collected are
							// still submitted below.
							if (!isCancelled) 
							{
				                String key = (String) iter.next();
				                JSONObject dataObjValue = dataObj.optJSONObject(key);
				                
				                if (dataObjValue != null) 
				                {
				                	// Entries without a numeric SectionID are skipped and never
				                	// reach a worker.
				                	int sectionId = dataObjValue.optInt("SectionID", -1);
				                	if (sectionId != -1) 
				                	{
				                		SectionParserRunnable runner = new SectionParserRunnable();
				                		runner.mListener = mSectionListener;
				                		runner.sectionId = sectionId;
				                		// The JSON key is the section name with HTML entities
				                		// decoded; adding an empty string turns the Spanned result
				                		// into a String.
				                		runner.sectionName = Html.fromHtml(key) + "";
				                		runner.sectionObj = dataObjValue;
				                		
				                		runners.add(runner);
				                	}
				                }
							}
							else
								break;
				        }
						// Only the sections handed to a worker will report back
						sectionCount = runners.size();
						// With no runners, sectionParsed never fires, so completion is reported
						// here with the empty list.
						if (sectionCount == 0)
						{
							downloadWasOk();
							if(downloadListener instanceof Listeners.Listener_Sections){
								((Listeners.Listener_Sections) downloadListener).downloadComplete(mSections, isFromCache);
							}
						}
						// Popping the Stack submits runners in reverse key order; the final order
						// comes from section.index, not from submission order.
						while(runners.size() > 0)
						{
							SectionParserRunnable runner = runners.pop();
				    		mWorkPool.execute(runner);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			// A parse error on a live response falls back to the cached feed.
			if(!isFromCache)
				giveCachedCopy();
		}
	}
	
	@Override
	protected void giveCachedCopy()
	{
		// Cleared before the cached copy is requested, because parseResult stops creating runners
		// while this flag is set.
		isCancelled = false;
		super.giveCachedCopy();
	}
	
	protected Listeners.Listener_SectionParser mSectionListener = new Listeners.Listener_SectionParser() 
	{
		@Override
		public void sectionParsed(Section section)
		{
			try 
			{
				// Runners report from pool threads, hence the lock; a null section still counts as
				// a report below but is not stored.
				synchronized (mOrderedSections) 
				{
					if (section != null) {
						int index = section.index;
						// Taken indexes move a section to the next free key, e.g. two sections
						// with index 3 land at keys 3 and 4.
						while (mOrderedSections.get(index) != null) {
							index++;
						}
						mOrderedSections.put(index, section);
					}
				}		
				// Lowered for null sections too, so completion depends on each runner reporting
				// through sectionParsed once.
				sectionCount -= 1;
				if (sectionCount == 0) {
					// Reading by keyAt gives ascending key order, e.g. keys 0, 3, 4 add those
					// three sections in that order.
					int keyLength = mOrderedSections.size();
					for (int i = 0; i < keyLength; i++) {
						Section orderedSection = mOrderedSections
								.get(mOrderedSections.keyAt(i));
						mSections.add(orderedSection);
					}
					downloadWasOk();
					if(downloadListener instanceof Listeners.Listener_Sections){
						((Listeners.Listener_Sections) downloadListener).downloadComplete(mSections, isFromCache);
					}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		@Override
		public void failed()
		{
			try{
				// One failed section drops the queued work and falls back to the whole cached
				// feed; a failure in the cached feed does not fall back again.
				cancelAll();
				if(!isFromCache)
					giveCachedCopy();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	//Stores the last update time reported by the API
	public void saveLastUpdateTime(String timeStamp)
	{
		try
		{
			// Stores both the API's update string and the local time from mTimestamp; commit
			// writes synchronously on the calling thread.
			SharedPreferences sharedPreferences = context.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
			prefsPrivateEditor.putString("lastUpdateTime", timeStamp);
			prefsPrivateEditor.putLong("lastUpdateTimeMillis", mTimestamp);
			prefsPrivateEditor.commit();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
