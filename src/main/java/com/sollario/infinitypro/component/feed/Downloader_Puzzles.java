/*
 * Downloads the daily puzzle feed and builds a Puzzles object from it. The object takes its date
 * from puzzlesForDate and holds one Puzzle for each known key under puzzles that has a non-empty
 * URL. After a good parse, downloadWasOk runs and a Listener_Puzzles receives the config. If
 * parsing throws, giveCachedCopy asks the retriever for the cached file instead.
 */
package com.sollario.infinitypro.component.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Puzzle;
import com.sollario.infinitypro.object.Puzzles;

import java.util.ArrayList;

import org.json.JSONObject;

public class Downloader_Puzzles extends Downloader_Feed
{
	/**
	 * True only while giveCachedCopy runs, so a parse failure that reaches this method during that
	 * call does not fall back again.
	 */
	private boolean mParsingCachedCopy = false;
	
	public Downloader_Puzzles()
	{
		super();
	}
	
	@Override
	protected void setFeedUrl()
	{
		mFeedUrl = context.getString(R.string.urls_puzzles);
	}
	
	@Override
	protected void parseResult(String result)
	{		
		
		try
		{   
			if(!TextUtils.isEmpty(result))
			{
				// A reply that is not a JSON object throws here and leads to the cached-copy
				// fallback in the catch.
				JSONObject rootObj = new JSONObject(result);
				
				if(rootObj != null)
				{
					//Set up the puzzles config
					Puzzles puzzlesConfig = new Puzzles();
					
					// A missing puzzlesForDate key gives an empty date string.
					puzzlesConfig.mDate = rootObj.optString("puzzlesForDate");
					
					JSONObject puzzlesObj = rootObj.optJSONObject("puzzles");
					if(puzzlesObj != null)
					{
						ArrayList<Puzzle> puzzles = parsePuzzles(puzzlesObj);
						
						// parsePuzzles returns null when no puzzle URL is found, and mPuzzles is
						// then left as Puzzles sets it.
						if(puzzles != null && puzzles.size() > 0)
							puzzlesConfig.mPuzzles = puzzles;
					}
					
					// Marks the download as good before the listener is told, so the timestamp is
					// saved even for a listener of another type.
					downloadWasOk();
					
					if(downloadListener instanceof Listeners.Listener_Puzzles)
					{
						Listeners.Listener_Puzzles listener = (Listeners.Listener_Puzzles) downloadListener;
						
						listener.downloadComplete(puzzlesConfig);
					}
					
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// On a parse exception, falls back once to the cached copy, which is parsed again by this
			// method.
			if(!mParsingCachedCopy)
			{
				mParsingCachedCopy = true;
				try
				{
					giveCachedCopy();
				}
				finally
				{
					mParsingCachedCopy = false;
				}
			}
		} 
	}
	
	
	
	/**
	 * Checks the keys cdwrd, cryp, easy, quic, sudhard and sudmed in that fixed order, and the
	 * list follows the same order. For example, {"easy":"u1","sudhard":"u2"} yields Sudoku (Easy)
	 * and then Sudoku (Hard). A missing key gives an empty string from optString and is skipped.
	 */
	protected ArrayList<Puzzle> parsePuzzles(JSONObject puzzlesObj)
	{
		try
		{
			ArrayList<Puzzle> list = new ArrayList<Puzzle>();
			
			String puzzleUrl;
			
			//Get the cdwrd
			puzzleUrl = puzzlesObj.optString("cdwrd");
			
			if(!TextUtils.isEmpty(puzzleUrl))
			{
				Puzzle puzzle = new Puzzle();
				puzzle.mTitle = "Codeword";
				puzzle.mUrl = puzzleUrl;
				puzzle.mImageResource = R.drawable.puzzle_codeword;
				
				list.add(puzzle);
			}
			//Get the cryp
			puzzleUrl = puzzlesObj.optString("cryp");
			
			if(!TextUtils.isEmpty(puzzleUrl))
			{
				Puzzle puzzle = new Puzzle();
				puzzle.mTitle = "Cryptic CrossWord";
				puzzle.mUrl = puzzleUrl;
				puzzle.mImageResource = R.drawable.puzzle_cryptic;
				
				list.add(puzzle);
			}
			
			//Get the easy
			puzzleUrl = puzzlesObj.optString("easy");
			
			if(!TextUtils.isEmpty(puzzleUrl))
			{
				Puzzle puzzle = new Puzzle();
				puzzle.mTitle = "Sudoku (Easy)";
				puzzle.mUrl = puzzleUrl;
				puzzle.mImageResource = R.drawable.puzzle_sudoku_easy;
				
				list.add(puzzle);
			}
			
			//Get the quic
			puzzleUrl = puzzlesObj.optString("quic");
			
			if(!TextUtils.isEmpty(puzzleUrl))
			{
				Puzzle puzzle = new Puzzle();
				puzzle.mTitle = "Quick CrossWord";
				puzzle.mUrl = puzzleUrl;
				puzzle.mImageResource = R.drawable.puzzle_quick;
				
				list.add(puzzle);
			}
			
			//Get the sudhard
			puzzleUrl = puzzlesObj.optString("sudhard");
			
			if(!TextUtils.isEmpty(puzzleUrl))
			{
				Puzzle puzzle = new Puzzle();
				puzzle.mTitle = "Sudoku (Hard)";
				puzzle.mUrl = puzzleUrl;
				puzzle.mImageResource = R.drawable.puzzle_sudoku_hard;
				
				list.add(puzzle);
			}
			
			//Get the sudmed
			puzzleUrl = puzzlesObj.optString("sudmed");
			
			if(!TextUtils.isEmpty(puzzleUrl))
			{
				Puzzle puzzle = new Puzzle();
				puzzle.mTitle = "Sudoku (Medium)";
				puzzle.mUrl = puzzleUrl;
				puzzle.mImageResource = R.drawable.puzzle_sudoku_med;
				
				list.add(puzzle);
			}
			
			
			if(list != null && list.size() > 0)
			{
				// Releases the unused capacity, since at most six entries are added.
				list.trimToSize();
				return list;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Reached when no key had a URL or when reading threw, so callers must handle null rather
		// than an empty list.
		return null;
	}
}
