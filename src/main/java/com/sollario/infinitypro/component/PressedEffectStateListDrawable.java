/*
 * Wraps one drawable so it is tinted with one colour while pressed and another otherwise,
 * reapplying the tint as a SRC_ATOP colour filter on every state change.
 */
package com.sollario.infinitypro.component;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class PressedEffectStateListDrawable extends StateListDrawable {

    private int selectionColor = 0;
    private int normalColor = 0;

    public PressedEffectStateListDrawable(Drawable drawable, int selectionColor, int normalColour){
        this.selectionColor = selectionColor;
        this.normalColor = normalColour;
        // One drawable is registered for the pressed set and for the empty set, which matches any
        // state; pressed must come first because StateListDrawable picks the first matching set,
        // and only the colour filter tells them apart.
        addState(new int[]{android.R.attr.state_pressed}, drawable);
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isStatePressedInArray = false;

        try {
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    isStatePressedInArray = true;
                }
            }
            if (isStatePressedInArray) {
                super.setColorFilter(selectionColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                super.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
            }
        }catch (Exception ex){ex.printStackTrace();}
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Forced to true so state changes keep arriving here even though both entries share one
        // drawable.
        return true;
    }
}
