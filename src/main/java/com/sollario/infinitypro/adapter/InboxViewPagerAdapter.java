/*
 * Builds one inbox page for each geo push, picking an image, web or video fragment from the push's
 * rich content type. The content address, the mail text and any share link go into the page's
 * arguments, under keys read from string resources. Pushes with no rich content, and any failure,
 * get an empty plain `Fragment`. `getItemPosition` always returns `POSITION_NONE`, so a data
 * change makes the pager rebuild every page.
 */
package com.sollario.infinitypro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.component.location.models.RichContent;
import com.sollario.infinitypro.fragment.push.ImageFragment;
import com.sollario.infinitypro.fragment.push.VideoFragment;
import com.sollario.infinitypro.fragment.push.WebviewFragment;

import java.util.ArrayList;

public class InboxViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private Fragment fragmentToReturn;
    public ArrayList<InfinityGeoPush> objects;

    /**
     * Hold the push and content from the most recent `getItem` call; each call overwrites them.
     */
    protected RichContent richContent;
    protected InfinityGeoPush geoPush;

    public InboxViewPagerAdapter(Context context, ArrayList<InfinityGeoPush> objects, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.objects = objects;

        // Placeholder only; `getItem` assigns a new fragment before every return.
        fragmentToReturn = new Fragment();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            geoPush = objects.get(position);

            if (geoPush.mRichContent != null) {
                richContent = geoPush.mRichContent;

                // String matching is exact and case-sensitive: "Image" picks the image page, while
                // "image" falls through to the plain fragment. A null type throws, and the catch
                // leads to the empty fragment.
                switch (richContent.mContentType) {
                    case "Image":
                        fragmentToReturn = new ImageFragment();
                        break;
                    case "View":
                    case "URL":
                    case "web":
                        fragmentToReturn = new WebviewFragment();
                        break;
                    case "video":
                        fragmentToReturn = new VideoFragment();
                        break;
                    default:
                        fragmentToReturn = new Fragment();
                        break;
                }

                Bundle b = new Bundle();
                b.putString(context.getString(R.string.key_pushcontent), richContent.mContentUrl);
                b.putString(context.getString(R.string.key_pushcaption), richContent.mMailText);

                // The share link key is only added when a link exists, so pages must handle its
                // absence; the other two keys are always present, possibly with null values.
                if (richContent.mShareLink != null)
                    b.putString(context.getString(R.string.key_pushsharelink), richContent.mShareLink);

                fragmentToReturn.setArguments(b);
                return fragmentToReturn;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fragmentToReturn = new Fragment();
        return fragmentToReturn;
    }

    @Override
    public int getCount() {
        // Unlike `getItem`, this has no guard, so `objects` must be non-null.
        return objects.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no existing page keeps its position, so after
        // `notifyDataSetChanged` every page is rebuilt through `getItem`.
        return POSITION_NONE;
    }
}
