/*
 * A ViewPager subclass that only passes its two constructors through to the superclass and adds no
 * behaviour of its own.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class Inbox_ViewPager extends ViewPager{

    public Inbox_ViewPager(Context context) {
        super(context);
    }

    public Inbox_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
