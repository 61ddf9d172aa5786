/*
 * Fills a compact "what's new" article teaser from mArticle. The root view gets the shared click
 * listener and the article as its tag. It then sets the headline and a section label, coloured
 * from the sections handler and styled with the headline typeface when one exists. Finally it
 * loads the image, whose completion or failure calls the inherited imageLoaded and imageFailed
 * hooks.
 */
package com.sollario.infinitypro.fragment.article;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_ArticleStub;

public class Fragment_Article_WhatsNew extends Fragment_ArticleStub{
	protected TextView mSectionName;
	/**
	 * Read in setupArticle, so it has to be assigned before the article is set up, or the root
	 * view gets a null listener.
	 */
	public View.OnClickListener mArticleClickListener;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mSectionName = (TextView)v.findViewById( R.id.article_section );
		return v;
	}
	
	@Override 
	protected void setupArticle(){
		try{
			if( mArticle != null && isAdded() == true && application != null ){
				rootView.setOnClickListener( mArticleClickListener );
				// Storing the article on the view lets the click listener find out which article
				// was tapped through getTag.
				rootView.setTag( mArticle );
				Typeface styleTypeface = application.mStyleHandler.mHeadlineTypeface;
				if( TextUtils.isEmpty( mArticle.Headline ) == false ){
					mHeadline.setText( mArticle.Headline );
					if( styleTypeface != null ){
						mHeadline.setTypeface( styleTypeface );
					}
				}
				if( TextUtils.isEmpty( mArticle.Section ) == false ){
					mSectionName.setVisibility( View.VISIBLE );
					mSectionName.setText( mArticle.Section );
					if( styleTypeface != null ){
						mSectionName.setTypeface( styleTypeface );
					}
					int colour = application.mSectionsHandler.getSectionColour( mArticle.Section );
					// A colour of 0 is treated as "no section colour", and the label keeps its
					// default text colour.
					if( colour != 0 ){
						mSectionName.setTextColor( colour );
					}
					mSectionName.setBackgroundColor( application.mStyleHandler.getHeaderBackgroundColour() );
				}else{
					mSectionName.setVisibility( View.VISIBLE );
				}
				if( TextUtils.isEmpty( mArticle.Image ) == false ){
					mImage.setTag( mArticle.Image );
					// Both callbacks catch their own exceptions, so a failing hook does not reach
					// the image loader.
					InfinityProApplication.mImageHandler.loadImage(mImage, mArticle.Image, true, new Listeners.Listener_ImageLoader() {
						@Override
						public void complete( String tag ) {
							try{
								imageLoaded();
							}catch( Exception ex ){
								ex.printStackTrace();
							}
						}
						
						@Override
						public void failed( String tag ) {
							try{
								imageFailed();
							}catch( Exception ex ){
								ex.printStackTrace();
							}
						}
					});
				}
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected int getLayout(){
		return R.layout.fragment_article_whatsnew;
	}
}
