/*
 * Shows a list of Puzzle objects as cards in a RecyclerView. onCreateViewHolder inflates the
 * puzzle card layout, attaches the shared click listener and applies the application's style
 * background. onBindViewHolder then fills the title and image from mPuzzles at the given position
 * and stores the Puzzle as the card's tag. The caller assigns the public fields mPuzzles and
 * mPuzzleClickListener, and the listener is read only when a holder is created, so it must be set
 * before the list first lays out.
 */
package com.sollario.infinitypro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Puzzle;

import java.util.ArrayList;

public class Adapter_Puzzles extends Adapter_Basic {
    //Adapter Data Objects
    public ArrayList<Puzzle> mPuzzles;

    //Click Listeners
    public View.OnClickListener mPuzzleClickListener;

    public Adapter_Puzzles(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PuzzleHolder ph = null;
        try {
            View cardView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_puzzle, parent, false);
            ph = new PuzzleHolder(cardView);
            // One listener serves every card; the Puzzle tag set in onBindViewHolder tells it
            // which card was clicked.
            cardView.setOnClickListener(mPuzzleClickListener);

            //Implement Style
            application.mStyleHandler.applyBackground(cardView, false, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        // ph stays null when inflating or styling threw before the holder was built.
        return ph;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof PuzzleHolder) {
                PuzzleHolder ar = (PuzzleHolder) holder;
                // Positions come from getItemCount, so they stay within mPuzzles as long as the
                // list is not changed without notifying the adapter.
                Puzzle puzzle = mPuzzles.get(position);

                //Set Puzzle Title
                loadText(ar.mTitle, puzzle.mTitle);

                //Set Puzzle Image
                ar.mImageView.setImageResource(puzzle.mImageResource);

                //Add Tag
                ar.itemView.setTag(puzzle);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as empty, so nothing is shown until mPuzzles is assigned.
            return (mPuzzles != null)?mPuzzles.size():0;
        }catch (Exception e){e.printStackTrace();}
        return 0;
    }

    protected static class PuzzleHolder extends RecyclerView.ViewHolder {
        //Main View Objects
        public ImageView mImageView;
        public TextView mTitle;

        public PuzzleHolder(View itemView) {
            super(itemView);

            //Bind View Objects
            try {
                mImageView = itemView.findViewById(R.id.puzzle_image);
                mTitle = itemView.findViewById(R.id.puzzle_title);
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
