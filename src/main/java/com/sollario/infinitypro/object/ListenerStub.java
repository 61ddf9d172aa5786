/*
 * Links an edition download listener to a list position and its RecyclerView view holder.
 */
package com.sollario.infinitypro.object;

import android.support.v7.widget.RecyclerView;

import com.sollario.readersdk.components.Listeners;

public class ListenerStub {
    public int mPosition;
    public Listeners.EditionDownloadListener mListener;
    public RecyclerView.ViewHolder mViewHolder;
}
