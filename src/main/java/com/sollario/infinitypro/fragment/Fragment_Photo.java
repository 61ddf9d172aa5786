/*
 * Shows one Multimedia image full-size. A caller sets the public mMedia field, which is saved
 * under "photo" and restored in onActivityCreated. The URL goes through the application's image
 * handler, with the URL set as the view's tag.
 */
package com.sollario.infinitypro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Multimedia;

public class Fragment_Photo extends Fragment_Basic {
	
	protected ImageView mImage;

	protected static final String ARGS_PHOTO = "photo";
	
	public Multimedia mMedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		try {

			mImage = (ImageView) rootView.findViewById(R.id.photo_image);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		try {
			// A restored bundle replaces mMedia; on first creation the caller's value is used.
			if(savedInstanceState != null) {
				mMedia = savedInstanceState.getParcelable(ARGS_PHOTO);
			}
			
			
			if(mMedia != null) {
				mImage.setTag(mMedia.url);
				application.mImageHandler.loadImage(mImage, mMedia.url, false);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Saved before the super call so the image survives recreation.
			outState.putParcelable(ARGS_PHOTO, mMedia);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_photo;
	}

	
}
