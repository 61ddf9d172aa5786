/*
 * Shows one pushed image in a fragment. onCreateView inflates the layout and keeps the image view
 * and a loading label. onActivityCreated reads the image URL from the fragment arguments and, if a
 * share link is present, makes a tap on the image open that link. It then queues a Volley request
 * whose callbacks either show the bitmap and hide the label, or change the label to an error
 * message. Because the callbacks write to the views, those views must be found before
 * onActivityCreated runs.
 */
package com.sollario.infinitypro.fragment.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.location.models.PS_PushContent;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

public class ImageFragment extends Fragment {

    private ImageView mImage;
    private TextView mTextView;
    /**
     * Wraps the image URL taken from the arguments; the request below reads its value field.
     */
    private PS_PushContent mContent;
    /**
     * Set only when the arguments contain the share-link key. Otherwise it stays null.
     */
    private String mShareLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        
        try {
            //Inflate our view and then find and initialize our components
            view = inflater.inflate(R.layout.image_fragment, container, false);
            mImage = (ImageView) view.findViewById(R.id.image_fragment_imageview);
            mTextView = (TextView) view.findViewById(R.id.loading_text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            //Build a new basic content push object for easier reference
            mContent = new PS_PushContent();
            mContent.type = "";
            mContent.value = getArguments().getString(getString(R.string.key_pushcontent));

            //If a share link is sent, open it when the image is tapped
            if(getArguments().containsKey(getString(R.string.key_pushsharelink))) {
                mShareLink = getArguments().getString(getString(R.string.key_pushsharelink));

                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openShareLink();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            //Formalize our fake caption
            mContent.caption = "";

            //Load the final image
            ImageRequest request = new ImageRequest(mContent.value, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    try {
                        mImage.setImageBitmap(response);

                        //Set our loading textview as hidden
                        mTextView.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 0, 0, null, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        //Drop text if failed to load
                        mTextView.setText("Failed to load!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            //Add our request to the queue
            RequestQueueSingleton.getInstance().addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_VIEW intent from mShareLink so that whichever app handles that URI opens
     * it. If no app can handle it, the exception is only logged.
     */
    protected void openShareLink() {
        try {
            //Open the shared URL in the browser
            Intent loadUrlIntent = new Intent(android.content.Intent.ACTION_VIEW);
            loadUrlIntent.setData(Uri.parse(mShareLink));
            getActivity().startActivity(loadUrlIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
