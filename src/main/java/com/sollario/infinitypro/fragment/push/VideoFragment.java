/*
 * Plays one pushed video from a URI given in the fragment arguments. onCreateView only inflates
 * the layout. onActivityCreated finds the VideoView through getView, binds a MediaController to it
 * and sets the URI. setMenuVisibility pauses the video and detaches its controls when the fragment
 * is hidden, and reattaches them when it is shown. No start call is made here, so playback begins
 * from the controls.
 */
package com.sollario.infinitypro.fragment.push;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sollario.infinitypro.R;

public class VideoFragment extends Fragment {

    private VideoView mVideo;
    private MediaController mMediaController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            //Inflate our view
            view = inflater.inflate(R.layout.video_fragment, container, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            String mContent = getArguments().getString(getString(R.string.key_pushcontent));
            // getView returns the view from onCreateView. If inflation failed it is null, and the
            // catch skips the rest of the setup.
            mVideo = (VideoView) getView().findViewById(R.id.video_fragment_videoview);

            //Setup the movie and add the controls
            mMediaController = new MediaController(getActivity());
            mMediaController.setMediaPlayer(mVideo);
            mVideo.setVideoURI(Uri.parse(mContent));

            //Set the final touches
            mVideo.setMediaController(mMediaController);
            // Focus lets the VideoView receive key events for its media controls.
            mVideo.requestFocus();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        try {
            super.setMenuVisibility(visible);

            //If visible then show our controller otherwise pause and hide it
            if(mVideo != null) {
                if (!visible) {
                    mVideo.pause();
                    // Passing null detaches the controls so they are not shown while the fragment
                    // is hidden.
                    mVideo.setMediaController(null);
                } else {
                    if (mMediaController != null) {
                        mMediaController = new MediaController(getActivity());
                        mMediaController.setMediaPlayer(mVideo);
                    }
                    mVideo.setMediaController(mMediaController);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
