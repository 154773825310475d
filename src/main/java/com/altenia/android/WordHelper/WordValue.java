package com.altenia.android.WordHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Per-game tile scores and tile counts for the supported game types.
 */
public class WordValue {
	
	public static final int WORDS_WITH_FRIENDS = 1; 
	public static final int SCRABBLE = 2; 
	public static final int DEFAULT = WORDS_WITH_FRIENDS; 
	
	/**
	 * Insertion order is kept, so iteration runs A to Z and then '_'. Empty until first requested.
	 */
	private static LinkedHashMap<Character, Integer> wwfLetterDistribution = new LinkedHashMap<Character, Integer>();
	private static LinkedHashMap<Character, Integer> scrabbleLetterDistribution = new LinkedHashMap<Character, Integer>();
	
	/**
	 * Lookup table for currently supported game types.
	 */
	public static HashMap<Integer, String> lookupGameTypes()
	{
		final HashMap<Integer, String> tmp = new HashMap<Integer, String>();
		tmp.put(WordValue.WORDS_WITH_FRIENDS, "Words With Friends");
		tmp.put(WordValue.SCRABBLE, "Scrabble");
		return tmp;
	}
	
	/**
	 * Get points associated with this character based on the current game type.
	 */
	public static int getCharValue(int gameType, char c)
	{
		// Unknown game types score as Words With Friends. For example, "quiz" is 10+1+1+10 = 22 in
		// Scrabble and 10+2+1+10 = 23 in Words With Friends.
		switch (gameType)
		{
		case WordValue.SCRABBLE:
			return getscrabbleCharValue(c);
		case WordValue.WORDS_WITH_FRIENDS:
			// fall through
		default:
			return getWWFCharValue(c);
		}
	}
	
	/**
	 * Returns the score associated with this character in a Scrabble game.
	 */
	private static int getscrabbleCharValue(char c) {
		// Lookup ignores case. Digits, punctuation and '_' fall to the default and score 0.
		switch (Character.toLowerCase(c)){
		case 'q':
			// fall through
		case 'z':
			return 10;
		case 'j':
			// fall through
		case 'x':
			return 8;
		case 'k':
			return 5;
		case 'f':
			// fall through
		case 'h':
			// fall through
		case 'v':
			// fall through
		case 'w':
			// fall through
		case 'y':
			return 4;
		case 'b':
			// fall through
		case 'c':
			// fall through
		case 'm':
			// fall through
		case 'p':
			return 3;
		case 'd':
			// fall through
		case 'g':
			return 2;
		case 'a':
			// fall through
		case 'e':
			// fall through
		case 'i':
			// fall through
		case 'l':
			// fall through
		case 'n':
			// fall through
		case 'o':
			// fall through
		case 'r':
			// fall through
		case 's':
			// fall through
		case 't':
			// fall through
		case 'u':
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Returns the score associated with this character in a Words With Friends game.
	 */
	private static int getWWFCharValue(char c) {
		// Lookup ignores case. Anything that is not a letter scores 0.
		switch (Character.toLowerCase(c))
		{
		case 'c':
			// fall through
		case 'm':
			// fall through
		case 'p':
			// fall through
		case 'b':
			// fall through
		case 'f':
			// fall through
		case 'w':
			return 4;
		case 'g':
			// fall through
		case 'y':
			// fall through
		case 'h':
			return 3;
		case 'd':
			// fall through
		case 'l':
			// fall through
		case 'n':
			// fall through
		case 'u':
			return 2;
		case 'j':
			// fall through
		case 'q':
			// fall through
		case 'z':
			return 10;
		case 'k':
			// fall through
		case 'v':
			return 5;
		case 'x':
			return 8;
		case 'a':
			// fall through
		case 'e':
			// fall through
		case 'i':
			// fall through
		case 'o':
			// fall through
		case 'r':
			// fall through
		case 's':
			// fall through
		case 't':
			return 1;
		default:
			return 0;
		}
	}
	
	/**
	 * Get the tile distribution for the given game type, building it on first use.
	 */
	public static HashMap<Character, Integer> getLetterDistribution(int gameType)
	{
		// The map is built on the first request and then reused. Callers get the shared map
		// itself, so edits to it are seen by every later caller. Unknown game types get the Words
		// With Friends counts.
		switch (gameType)
		{
		case WordValue.SCRABBLE:
			// An empty map means it has not been built yet. Rebuilding would only re-put the same
			// counts.
			if (scrabbleLetterDistribution.size() == 0)
				getScrabbleLetterDistribution();
			return scrabbleLetterDistribution;
		case WordValue.WORDS_WITH_FRIENDS:
			// fall through
		default:
			if (wwfLetterDistribution.size() == 0)
				getWWFLetterDistribution();
			return wwfLetterDistribution;
			
		}
	}

	/**
	 * Build the tile distribution for the Scrabble game.
	 */
	public static void getScrabbleLetterDistribution() {
		// The counts add up to 100 tiles, including 2 blanks stored under '_'.
		scrabbleLetterDistribution.put('A', 9);
		scrabbleLetterDistribution.put('B', 2);
		scrabbleLetterDistribution.put('C', 2);
		scrabbleLetterDistribution.put('D', 4);
		scrabbleLetterDistribution.put('E', 12);
		scrabbleLetterDistribution.put('F', 2);
		scrabbleLetterDistribution.put('G', 3);
		scrabbleLetterDistribution.put('H', 2);
		scrabbleLetterDistribution.put('I', 9);
		scrabbleLetterDistribution.put('J', 1);
		scrabbleLetterDistribution.put('K', 1);
		scrabbleLetterDistribution.put('L', 4);
		scrabbleLetterDistribution.put('M', 2);
		scrabbleLetterDistribution.put('N', 6);
		scrabbleLetterDistribution.put('O', 8);
		scrabbleLetterDistribution.put('P', 2);
		scrabbleLetterDistribution.put('Q', 1);
		scrabbleLetterDistribution.put('R', 6);
		scrabbleLetterDistribution.put('S', 4);
		scrabbleLetterDistribution.put('T', 6);
		scrabbleLetterDistribution.put('U', 4);
		scrabbleLetterDistribution.put('V', 2);
		scrabbleLetterDistribution.put('W', 2);
		scrabbleLetterDistribution.put('X', 1);
		scrabbleLetterDistribution.put('Y', 2);
		scrabbleLetterDistribution.put('Z', 1);
		scrabbleLetterDistribution.put('_', 2);
	}
	
	/**
	 * Build the tile distribution for the Words With Friends game.
	 */
	public static void getWWFLetterDistribution() {
		// Counts are keyed by upper-case letter, with blanks under '_'.
		wwfLetterDistribution.put('A', 9);
		wwfLetterDistribution.put('B', 2);
		wwfLetterDistribution.put('C', 2);
		wwfLetterDistribution.put('D', 5);
		wwfLetterDistribution.put('E', 13);
		wwfLetterDistribution.put('F', 2);
		wwfLetterDistribution.put('G', 3);
		wwfLetterDistribution.put('H', 4);
		wwfLetterDistribution.put('I', 8);
		wwfLetterDistribution.put('J', 1);
		wwfLetterDistribution.put('K', 1);
		wwfLetterDistribution.put('L', 4);
		wwfLetterDistribution.put('M', 2);
		wwfLetterDistribution.put('N', 5);
		wwfLetterDistribution.put('O', 8);
		wwfLetterDistribution.put('P', 2);
		wwfLetterDistribution.put('Q', 1);
		wwfLetterDistribution.put('R', 6);
		wwfLetterDistribution.put('S', 7);
		wwfLetterDistribution.put('T', 7);
		wwfLetterDistribution.put('U', 4);
		wwfLetterDistribution.put('V', 2);
		wwfLetterDistribution.put('W', 2);
		wwfLetterDistribution.put('X', 1);
		wwfLetterDistribution.put('Y', 2);
		wwfLetterDistribution.put('Z', 1);
		wwfLetterDistribution.put('_', 2);
	}
	
	
}
