/*
 * Checks the rules the screen's jobs rest on against worked values. These cover letter scores per
 * game through WordValue.getCharValue, wildcard substring search, HTML stripping, word scoring
 * from the rack and board fields, and the three sort orders applied through the sort spinner.
 */
package com.altenia.android.WordHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: scores, pattern search, HTML stripping, word building and sorting.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Sums getCharValue over the characters, so characters that have no value add nothing.
	 */
	private static int score(int gameType, String word) {
		int score = 0;
		for (char c : word.toCharArray()) {
			score += WordValue.getCharValue(gameType, c);
		}
		return score;
	}

	@Test
	public void wordValueScoresEachGameAndUnknownTypesAsWordsWithFriends() {
		// Scrabble quiz is q 10, u 1, i 1, z 10, for 22. In Words With Friends u is 2, giving 23,
		// and upper case and the unknown type 99 score the same way.
		assertEquals(22, score(WordValue.SCRABBLE, "quiz"));
		assertEquals(23, score(WordValue.WORDS_WITH_FRIENDS, "QUIZ"));
		assertEquals(23, score(99, "quiz"));
		assertEquals(18, score(WordValue.SCRABBLE, "jinx"));
		assertEquals(21, score(WordValue.WORDS_WITH_FRIENDS, "jinx"));
		// Underscore, question mark, digit and space score 0 in both games.
		assertEquals(0, score(WordValue.SCRABBLE, "_?1 ") + score(WordValue.WORDS_WITH_FRIENDS, "_?1 "));
	}

	@Test
	public void findSubStrMatchesWildcardsRunsPastTheEndAndRejectsBlankInput() {
		// The result is the index of the first match; _ and ? match any letter, so c_t matches
		// scat at 1.
		assertEquals(1, WordHelperActivity.findSubStr("c_t", "scat"));
		assertEquals(0, WordHelperActivity.findSubStr("c?t", "cot"));
		assertEquals(1, WordHelperActivity.findSubStr("at", "catat"));
		assertEquals(-1, WordHelperActivity.findSubStr("dog", "cat"));
		// abc against xab gives 1: a pattern that runs past the end still matches when the
		// overlapping letters agree.
		assertEquals(1, WordHelperActivity.findSubStr("abc", "xab"));
		assertEquals(-1, WordHelperActivity.findSubStr(" ", "cat"));
		assertEquals(-1, WordHelperActivity.findSubStr("a", ""));
		assertEquals(-1, WordHelperActivity.findSubStr(null, "cat"));
	}

	@Test
	public void stripHtmlTurnsTagsIntoLineBreaks() {
		assertEquals("cat", WordHelperActivity.StripHtml("<p>cat</p>"));
		// Each tag becomes one line break and breaks at either end are dropped, so the two tags
		// between a and b leave two; null gives an empty string.
		assertEquals("a\n\nb", WordHelperActivity.StripHtml("<b>a</b><i>b</i>"));
		assertEquals("", WordHelperActivity.StripHtml(null));
	}

	@Test
	public void getWordUsesRackThenBoardLettersAndLettersInNeitherAreBlanks() {
		WordHelperActivity a = Robolectric.buildActivity(WordHelperActivity.class).setup().get();
		((EditText) a.findViewById(R.id.RackLetterBody)).setText("aB?");
		((EditText) a.findViewById(R.id.BoardLetterBody)).setText("c");
		// For abca, a scores 1 and b 4 from the rack, with case ignored, and c 4 from the board.
		// The second a has no tile left, so it is a blank worth 0: 9 in total, with the blank at
		// 3.
		Word w = a.wf.getWord("abca");
		assertEquals(9, w.score);
		assertEquals(List.of(3), w.getBlankIndexes());
		Word blanks = a.wf.getWord("xcc");
		assertEquals(4, blanks.score);
		// The board has only one c, so x and the second c are both blanks, and only the first c
		// scores 4.
		assertEquals(List.of(0, 2), blanks.getBlankIndexes());
	}

	/**
	 * Loads words with duplicate and case-only differences, then selects the sort and idles so
	 * that the posted spinner callback sorts the list; toString lists score then word.
	 */
	private static String sorted(WordHelperActivity a, int sortBy) {
		a.words.clear();
		a.words.add(new Word("cat", 5));
		a.words.add(new Word("bat", 5));
		a.words.add(new Word("Bat", 2));
		a.words.add(new Word("at", 6));
		a.words.add(new Word("cat", 2));
		a.sortBySpinner.setSelection(sortBy);
		shadowOf(Looper.getMainLooper()).idle();
		return a.words.toString();
	}

	@Test
	public void sortOrdersBreakTiesAsTheirRulesSay() {
		WordHelperActivity a = Robolectric.buildActivity(WordHelperActivity.class).setup().get();
		// score, highest first; ties alphabetical ignoring case
		assertEquals("[6 at, 5 bat, 5 cat, 2 Bat, 2 cat]", sorted(a, 0));
		// length, longest first; ties lower score first
		assertEquals("[2 Bat, 2 cat, 5 cat, 5 bat, 6 at]", sorted(a, 1));
		// word ignoring case; only the same word falls back to the lower score first
		assertEquals("[6 at, 5 bat, 2 Bat, 2 cat, 5 cat]", sorted(a, 2));
	}
}
