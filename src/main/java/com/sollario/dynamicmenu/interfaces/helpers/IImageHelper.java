/*
 * Declares loading images into an ImageView by name or url, plus building image URLs and reporting
 * the asset location.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

import android.widget.ImageView;

public interface IImageHelper
{
    void loadImage(ImageView imageView, String name);
    void loadImage(ImageView imageView, String name, int defaultImage);
    void loadBitmap(String url, ImageView imageView, int width);
    String getImageURL(String... imageFilter);
    String getAssetLocation();
}
