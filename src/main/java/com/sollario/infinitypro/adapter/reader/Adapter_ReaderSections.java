/*
 * Supplies a RecyclerView with one row per edition section, each showing the section title.
 * Colours are read from the style handler once, at construction, and every holder shares them: the
 * app font colour for the normal title and the body colour for the other states and the divider.
 * When a click listener has been assigned, each row's view is tagged with its section's page
 * number as an Integer, so that one shared listener can read from the clicked view which page to
 * open.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.EditionSection;

import java.util.ArrayList;

public class Adapter_ReaderSections extends Adapter_Basic {

    /**
     * Sections to show, set by the caller. Null or empty gives zero rows.
     */
    public ArrayList<EditionSection> mReaderEditionSections;
    public int normalCol;
    public int invertedCol;

    /**
     * Read at bind time. Rows bound while this is null get no tag and no click handling until they
     * are bound again.
     */
    public View.OnClickListener mButtonClickListener;

    public Adapter_ReaderSections(InfinityProApplication _application) {
        super(_application);
        normalCol = application.mStyleHandler.getAppFontColour();
        invertedCol = application.mStyleHandler.getAppBodyColour();
    }

    @Override
    public int getItemCount() {
        try{
            if(mReaderEditionSections != null){
                if(mReaderEditionSections.size() > 0){
                    return mReaderEditionSections.size();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        try{
            View sectionView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_reader_section, parent, false);
            vh = new SectionContentHolder(sectionView);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            // The position must be inside the list. An out-of-range index throws, the exception is
            // caught, and the holder keeps whatever it showed before.
            EditionSection readerEditionSection = mReaderEditionSections.get(position);
            if(holder instanceof SectionContentHolder){
                SectionContentHolder sectionContentHolder = (SectionContentHolder)holder;
                if(readerEditionSection != null){
                    sectionContentHolder.titleTextView.setText(readerEditionSection.title);

                    if(mButtonClickListener != null){
                        // Integer.decode also accepts hex ("0x1A" gives 26) and leading-zero octal
                        // ("012" gives 10, not 12). A non-numeric page number throws before the
                        // listener is set, so that row stays unclickable.
                        sectionContentHolder.itemView.setTag(Integer.decode(readerEditionSection.pageNumber));
                        sectionContentHolder.itemView.setOnClickListener(mButtonClickListener);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public class SectionContentHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        public View divider;

        public SectionContentHolder(View view) {
            super(view);
            try{
                titleTextView = (TextView) view.findViewById(R.id.card_reader_section_title);
                divider = view.findViewById(R.id.card_reader_section_divider);
                application.mStyleHandler.applyBackgroundSelected(view,false);
                application.mStyleHandler.applyBackgroundSelected(divider,invertedCol,true);
                // The first colour is the normal title colour and the other three are all the
                // inverted colour. Which state each slot maps to is decided by the style handler's
                // selectorText.
                ColorStateList colourList = application.mStyleHandler.selectorText(normalCol,invertedCol,invertedCol,invertedCol);
                titleTextView.setTextColor(colourList);
                // mTypeface is inherited from Adapter_Basic.
                titleTextView.setTypeface(mTypeface);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
