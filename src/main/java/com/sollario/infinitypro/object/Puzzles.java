/*
 * A list of Puzzle entries paired with a date string, with no behaviour of its own.
 */
package com.sollario.infinitypro.object;

import java.util.ArrayList;

public class Puzzles
{
  public ArrayList<Puzzle> mPuzzles;
  public String mDate;
}
