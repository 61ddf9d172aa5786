/*
 * Lists section names, one per row, in the platform's single-line text layout. Every row sends its
 * clicks to the shared itemClickListener, and that listener can find which section was clicked
 * from the row position kept in the view's tag.
 */
package com.sollario.readersdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.InfinityReaderSection;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<InfinityReaderSection> sections;
    public View.OnClickListener itemClickListener;

    @Override
    public int getItemCount() {
        // Returns 0 while sections is null.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        try {
            InfinityReaderSection readerSection = sections.get(position);
            SectionViewHolder viewHolder = (SectionViewHolder) vh;
            viewHolder.textView.setText(readerSection.sectionName);
            // The tag holds the position at bind time as an Integer, and the click listener reads
            // the section index from it.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickListener);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SectionViewHolder(View view){
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionViewHolder viewHolder = null;
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // Each row gets the adapter's own background drawable in place of the default one from
            // the platform layout.
            itemView.setBackgroundResource(R.drawable.background_trans_to_newsday);
            viewHolder = new SectionViewHolder(itemView);
            viewHolder.textView = (TextView) itemView.findViewById(android.R.id.text1);
        }catch(Exception ex){
            ex.printStackTrace();
            viewHolder = null;
        }
        return viewHolder;
    }
}
