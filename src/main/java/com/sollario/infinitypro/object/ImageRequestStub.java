/*
 * Bundles the inputs for one image load. These are the URL and the original URL, the Volley
 * success and error listeners for the Bitmap, and the placeholder and tint settings for the target
 * ImageView.
 */
package com.sollario.infinitypro.object;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;

public class ImageRequestStub {

    public String mUrl;
    public Response.Listener<Bitmap> responseListener;
    public Response.ErrorListener errorListener;
    public int mPlaceholderId;
    public int mColourTint;
    public boolean mUsePlaceholder;
    public ImageView mBasicView;
    public String mOriginalUrl;
}
