/*
 * Lists puzzles in a grid and opens the one the user taps. The puzzle list comes from the
 * application's puzzles helper. The adapter gets a shared click listener, and the listener reads
 * the Puzzle from the tapped view's tag and passes it to loadPuzzle. loadPuzzle starts
 * Activity_Puzzle with that puzzle as an extra. The grid has 2 columns in portrait and 3
 * otherwise, and onConfigurationChanged recomputes this.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Puzzles;
import com.sollario.infinitypro.object.Puzzle;

public class Activity_Puzzles extends Activity_BasicTitleToolbar
{
    /* Components */
    protected View.OnClickListener mPuzzleClickListener;

    /* Views */
    protected RecyclerView mRecyclerView;

    /* Recycler */
    protected GridLayoutManager mLayoutManager;
    protected Adapter_Puzzles mAdapter;


    @Override
    protected int getLayout()
    {
        return R.layout.activity_puzzles;
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        try
        {
            // setupComponents uses this view, so it must be found here first.
            mRecyclerView = (RecyclerView)findViewById(R.id.puzzlesActivity_recyclerView);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupComponents()
    {
        super.setupComponents();

        try
        {
            mPuzzleClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Object contentObject = v.getTag();

                        // Any tag that is not a Puzzle, including null, is ignored and the tap
                        // does nothing.
                        if(contentObject instanceof Puzzle)
                        {
                            Puzzle puzzle = (Puzzle)contentObject;
                            loadPuzzle(puzzle);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            // Portrait gives 2 columns; landscape or an undefined orientation gives 3.
            mLayoutManager = new GridLayoutManager(this, (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));
            mRecyclerView.setLayoutManager(mLayoutManager);

            mAdapter = new Adapter_Puzzles(proApplication);
            // The listener is attached before the adapter is set on the RecyclerView.
            mAdapter.mPuzzleClickListener = mPuzzleClickListener;

            // Each link in the chain is checked, so the adapter keeps its own default list if any
            // of them is null. The adapter holds the same list reference as the helper, not a
            // separate copy.
            if(proApplication.mPuzzlesHelper != null &&
                proApplication.mPuzzlesHelper.mPuzzles != null &&
                proApplication.mPuzzlesHelper.mPuzzles.mPuzzles != null)
            {
                mAdapter.mPuzzles = proApplication.mPuzzlesHelper.mPuzzles.mPuzzles;
            }

            mRecyclerView.setAdapter(mAdapter);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        try
        {
            // This applies the same 2-or-3 rule as in setupComponents. notifyDataSetChanged then
            // rebinds every cell for the new column count.
            mLayoutManager.setSpanCount((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));
            mAdapter.notifyDataSetChanged();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadPuzzle(Puzzle puzzle)
    {
        try
        {
            Intent puzzleActivity = new Intent(this, Activity_Puzzle.class);
            // This key is the one Activity_Puzzle.onCreate reads the puzzle from.
            puzzleActivity.putExtra(Activity_Puzzle.ARGS_PUZZLE, puzzle);
            startActivity(puzzleActivity);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPage()
    {
        super.trackPage();

        try
        {
            if(proApplication.mTrackingHandler != null)
            {
                proApplication.mTrackingHandler.trackViewPuzzles();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
