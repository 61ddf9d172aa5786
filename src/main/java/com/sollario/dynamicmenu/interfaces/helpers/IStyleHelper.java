/*
 * Declares applying a tint resource and tint style to an ImageView.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

import android.widget.ImageView;

public interface IStyleHelper
{
    void applyResourceWithTint(ImageView mImage, String tintResource, int tintStyle);
}
