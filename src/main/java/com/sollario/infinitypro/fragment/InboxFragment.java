/*
 * Pages through a list of InfinityGeoPush notifications in a ViewPager and marks each shown one as
 * read through PushSaveLoad. The host activity must implement ListSelectorCallback: onAttach keeps
 * it, and each page change reports the new position to it before the read is recorded.
 * mNotifications must be assigned before onActivityCreated, because the pager adapter is built
 * from it there. Later, notifyViewPager swaps in a new list and displayNotification jumps to a
 * page.
 */
package com.sollario.infinitypro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.InboxViewPagerAdapter;
import com.sollario.infinitypro.component.PushSaveLoad;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.widget.Inbox_ViewPager;

import java.util.ArrayList;

public class InboxFragment extends Fragment {

    private ListSelectorCallback mListSelectorCallback;
    private InboxViewPagerAdapter mPagerAdapter;
    public Inbox_ViewPager mViewPager;

    public ArrayList<InfinityGeoPush> mNotifications;
    /**
     * Last page reported by onPageSelected; stays 0 until a page change occurs.
     */
    public int ViewPagerIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Inflation errors are caught, so this can return null and the fragment then has no
            // view.
            view = inflater.inflate(R.layout.fragment_inbox, container, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            super.onActivityCreated(savedInstanceState);

            mViewPager = (Inbox_ViewPager) getView().findViewById(R.id.inbox_viewpager);

            mPagerAdapter = new InboxViewPagerAdapter(getActivity(), mNotifications, getActivity().getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // The callback runs first; if it throws, for example because the field is
                        // null, the index update and read mark for this page are skipped.
                        mListSelectorCallback.updateList(position);
                        ViewPagerIndex = position;

                        PushSaveLoad.readPush(getActivity(), mNotifications.get(position));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // ViewPager does not call onPageSelected for the first page after setAdapter, so page
            // 0 is marked read here; a null or empty list throws and the catch logs it.
            PushSaveLoad.readPush(getActivity(), mNotifications.get(0));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        try {
            super.onAttach(activity);
            // If the activity does not implement ListSelectorCallback the cast throws and the
            // field stays null, so page changes still scroll but skip their callback and read
            // marking.
            this.mListSelectorCallback = (ListSelectorCallback) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void displayNotification(int index) {
        try {
            // Jumps without animation; when the index differs from the current page,
            // onPageSelected fires and marks that notification read.
            mViewPager.setCurrentItem(index, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void notifyViewPager(ArrayList<InfinityGeoPush> notifications) {
        try {
            // Replaces both mNotifications and the adapter's list, so later readPush calls
            // index the new list.
            mNotifications = notifications;
            mPagerAdapter.objects = notifications;
            // Makes the pager re-read its page count and items from the new list.
            mPagerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Receives the position of each newly selected page from onPageSelected.
     */
    public interface ListSelectorCallback {
        void updateList(int position);
    }
}
