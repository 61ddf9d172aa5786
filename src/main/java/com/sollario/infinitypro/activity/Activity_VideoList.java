/*
 * Shows the videos attached to one article in a list and plays the one tapped. onCreate takes the
 * article out of the shared DataHandler store using an id carried in the launching intent, and
 * onSaveInstanceState puts it back under the same id. setupComponents lays the videos out in a
 * RecyclerView whose adapter sends item clicks to playVideo, which hands the tapped item's URL to
 * the application.
 */
package com.sollario.infinitypro.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_VideosList;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Multimedia;

public class Activity_VideoList extends Activity_BasicTitleToolbar{
	protected Adapter_VideosList mVideosAdapter;
	
	protected RecyclerView mVideosList;
	protected RecyclerView.LayoutManager mLayoutManager;
	
	protected Article mArticle;
	protected View.OnClickListener mVideoClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			if(getIntent() != null && getIntent().getExtras() != null) {
				// The extra is a nested Bundle that holds the store id under the same
				// "selectedArticle" key.
				Object obj = getIntent().getExtras().get("selectedArticle");
				if(obj instanceof Bundle) {
					Bundle mBundle = (Bundle)obj;
					String uniqueId = mBundle.getString("selectedArticle");
					mArticle = (Article)DataHandler.getInstance().retrieve(uniqueId);
					if(mArticle != null) {
						// The entry is removed only when an article was found, so an unknown id
						// leaves the store untouched.
						DataHandler.getInstance().remove(uniqueId);
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
				
		// The article is resolved before the base class's onCreate runs, so mArticle is already
		// set by then.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate took the article out of the shared store; it goes back under the intent's key
		// so that the screen recreated from the same intent finds it again.
		if(mArticle != null) {
			DataHandler.getInstance().save(getIntent().getBundleExtra("selectedArticle").getString("selectedArticle"), mArticle);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_video_list;
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		
		try{
			mVideosList = (RecyclerView)findViewById(R.id.videosListActivity_recyclerView);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		
		try {
			// With no article or an empty video list, no layout manager or adapter is attached and
			// the list shows nothing.
			if(mArticle != null && mArticle.videos != null && mArticle.videos.size() > 0) {
				if(proApplication.isPhone){
					mLayoutManager = new LinearLayoutManager(this);
					((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
				}
				else {
					// Non-phone screens use a grid whose column count the application gives for
					// the current screen orientation.
					mLayoutManager = new GridLayoutManager(this, proApplication.getSpanCount(getResources().getConfiguration().orientation));
				}
				mVideosList.setLayoutManager(mLayoutManager);
				mVideosAdapter = new Adapter_VideosList(proApplication);
				
				mVideoClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							playVideo(v);
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				
				// The adapter gets the listener and the article's videos before it is attached to
				// the RecyclerView.
				mVideosAdapter.mVideoClickListener = mVideoClickListener;
				
				mVideosAdapter.mMultimedia = mArticle.videos;
				mVideosList.setHasFixedSize(true);
				mVideosList.setAdapter(mVideosAdapter);
			}
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void playVideo(View v) {
		try {
			Object obj = v.getTag();
			// Only views tagged with a Multimedia item start playback; any other tag is ignored.
			if(obj instanceof Multimedia) {
				Multimedia mMultimedia = (Multimedia)obj;
				proApplication.playVideo(mMultimedia.url, this);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
