/*
 * Holds one word with its score, the indexes of any blank tiles it uses and an optional
 * board-pattern span whose ends start at -1.
 */
package com.altenia.android.WordHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Word implements Serializable{
	
	private static final long serialVersionUID = 3412494344739505418L;
	String word;
	int score;
	public ArrayList<Integer> blankIndexes = new ArrayList<Integer>();
	public int boardPatternStart = -1;
	public int boardPatternEnd = -1;
	
	public Word(String w, int v)
	{
		word = w;
		score = v;
	}
	
	public String toString()
	{
		// Score comes first, so score 12 with "cat" gives "12 cat".
		return score + " " + word;
	}
	
	public ArrayList<Integer> getBlankIndexes()
	{
		return blankIndexes;
	}
	
	public boolean containsBoardPattern()
	{
		return (boardPatternStart != -1 && boardPatternEnd != -1);
	}
	
	public int[] getBoardPattern()
	{
		return new int[] {boardPatternStart, boardPatternEnd};
	}
}
