/*
 * Keeps process-wide static maps from string keys to click, directional click and scale-change
 * callbacks; any code in the process can put and read listeners by key without holding a reference
 * to the code that supplied them.
 */
package com.sollario.readersdk.components.statics;

import android.view.View;

import com.sollario.readersdk.components.Listeners;

import java.util.HashMap;

public class ClickListeners {

    /**
     * Plain HashMaps: putting a second listener under an existing key replaces the first, and
     * nothing here synchronizes access.
     */
    public static HashMap<String,View.OnClickListener> clickListeners = new HashMap<>();
    public static HashMap<String,View.OnClickListener> upClickListeners = new HashMap<>();
    public static HashMap<String,View.OnClickListener> downClickListeners = new HashMap<>();
    public static HashMap<String,View.OnClickListener> leftClickListeners = new HashMap<>();
    public static HashMap<String,View.OnClickListener> rightClickListeners = new HashMap<>();
    public static HashMap<String, Listeners.ScaleChangeListener> scaleChangeListeners = new HashMap<>();



}
