/*
 * Shows a single puzzle. onCreate takes the Puzzle from the launching intent's extras under
 * ARGS_PUZZLE, or from saved state, before the base class starts. The setup hooks then put its
 * title on the toolbar and load its URL into the PuzzleView. onSaveInstanceState writes it back
 * under the same key, so a recreated activity restores it.
 */
package com.sollario.infinitypro.activity;

import android.os.Bundle;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Puzzle;
import com.sollario.infinitypro.widget.PuzzleView;

public class Activity_Puzzle extends Activity_BasicTitleToolbar
{
    /* Arguments */
    public static final String ARGS_PUZZLE = "puzzle";

    /* Components */
    protected Puzzle mPuzzle;

    /* Views */
    protected PuzzleView mPuzzleView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null)
            {
                // The intent extra takes precedence; the saved state below is read only when the
                // extra is absent or null.
                mPuzzle = (Puzzle)bundle.getParcelable(ARGS_PUZZLE);
            }

            if(mPuzzle == null && savedInstanceState != null)
            {
                mPuzzle = (Puzzle)savedInstanceState.getParcelable(ARGS_PUZZLE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Called after mPuzzle is resolved, so the puzzle is already set for anything the base
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_puzzle;
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        try
        {
            mPuzzleView = (PuzzleView)findViewById(R.id.puzzleActivity_puzzle);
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
            // With no puzzle the view is left empty. If mPuzzleView was not found in setupViews,
            // the call fails and is caught below.
            if(mPuzzle != null)
            {
                // The name is set before loading starts, so it is already in place when the load
                // begins.
                mPuzzleView.mPuzzleName = mPuzzle.mTitle;
                mPuzzleView.loadPuzzle(mPuzzle.mUrl);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();

        try
        {
            if(mPuzzle != null)
            {
                mTitle.setText(mPuzzle.mTitle);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        try
        {
            // A null puzzle is stored as null, and restoring then leaves mPuzzle null.
            outState.putParcelable(ARGS_PUZZLE, mPuzzle);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void trackPage()
    {
        super.trackPage();

        try
        {
            if(proApplication.mTrackingHandler != null)
            {
                // mPuzzle may still be null here when neither the extras nor the saved state held
                // one.
                proApplication.mTrackingHandler.trackViewPuzzle(mPuzzle);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
