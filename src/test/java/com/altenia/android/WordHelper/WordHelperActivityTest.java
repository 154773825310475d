/*
 * Tests the screen without any server: the first layout, help, clear, the advanced panel, the game
 * type and tile distribution dialogs, the letter input filter, and restoring state. Results are
 * injected by calling parseResult with text in the word finder's reply format: the words separated
 * by spaces, then the count sentence. The restart test destroys one activity and builds a second
 * in the same test, so the second starts from whatever the first saved.
 */
package com.altenia.android.WordHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WordHelperActivityTest {

	private WordHelperActivity start() {
		return Robolectric.buildActivity(WordHelperActivity.class).setup().get();
	}

	private static EditText field(WordHelperActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Rack "tacr", board "c_", options off their defaults and two results, sorted by word. */
	private static void fillFieldsOptionsAndResults(WordHelperActivity a) {
		field(a, R.id.RackLetterBody).setText("tacr");
		field(a, R.id.BoardLetterBody).setText("c_");
		a.matchLocationSpinner.setSelection(1);
		a.minWordLenSpinner.setSelection(2);
		a.sortBySpinner.setSelection(2);
		a.requireCapitals.setChecked(true);
		// cat and act both score 6 in the default game, and sort position 2 lists them
		// alphabetically.
		a.parseResult("cat act 2 words found");
	}

	@Test
	public void firstStartShowsTheScreenWithAnEmptyList() {
		WordHelperActivity a = start();
		assertTrue(a.findViewById(R.id.submit).isShown());
		assertTrue(a.findViewById(R.id.RackLetterBody).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.advanced).getVisibility());
		// Before any search the adapter holds no rows at all, not even the "No words found" row.
		assertEquals(0, a.results.getAdapter().getCount());
	}

	@Test
	public void helpShowsHowToUse() {
		WordHelperActivity a = start();
		a.findViewById(R.id.Help).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("How To Use", shadowOf(d).getTitle().toString());
		assertEquals(a.getText(R.string.HelpText).toString(), shadowOf(d).getMessage().toString());
	}

	@Test
	public void clearEmptiesFieldsOptionsAndListAndFoldsThePanel() {
		WordHelperActivity a = start();
		// Opens the panel first, so that Clear can be seen to fold it again.
		a.findViewById(R.id.toggleAdvanced).performClick();
		fillFieldsOptionsAndResults(a);

		a.findViewById(R.id.Clear).performClick();

		assertEquals("", field(a, R.id.RackLetterBody).getText().toString());
		assertEquals("", field(a, R.id.BoardLetterBody).getText().toString());
		assertEquals(0, a.matchLocationSpinner.getSelectedItemPosition());
		assertEquals(0, a.minWordLenSpinner.getSelectedItemPosition());
		assertEquals(0, a.sortBySpinner.getSelectedItemPosition());
		assertFalse(a.requireCapitals.isChecked());
		assertEquals(0, a.results.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.advanced).getVisibility());
	}

	@Test
	public void advancedToggleShowsThenHidesThePanel() {
		WordHelperActivity a = start();
		View toggle = a.findViewById(R.id.toggleAdvanced);
		toggle.performClick();
		assertTrue(a.findViewById(R.id.MatchLocationSpinner).isShown());
		toggle.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.advanced).getVisibility());
	}

	@Test
	public void gameTypeDialogListsBothGamesAndStoresTheOnePicked() {
		WordHelperActivity a = start();
		a.findViewById(R.id.optionsMenu).performClick();
		RoboMenu menu = new RoboMenu(a);
		// A RoboMenu is filled by onCreateOptionsMenu to check the item's title; clickMenuItem
		// below selects the item by id on the activity.
		a.onCreateOptionsMenu(menu);
		assertEquals("Game Type", menu.findItem(R.id.menu_gameType).getTitle().toString());
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_gameType));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup group = (RadioGroup) shadowOf(d).getView();
		RadioButton scrabble = null;
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton b = (RadioButton) group.getChildAt(i);
			// Appends "*" after the checked button, so the expected string also proves that Words
			// With Friends is listed first and selected by default.
			names.append(b.getText()).append(b.isChecked() ? "*" : "").append(';');
			if (b.getText().equals("Scrabble")) {
				scrabble = b;
			}
		}
		assertEquals("Words With Friends*;Scrabble;", names.toString());

		scrabble.performClick();

		// The pick is stored as the int preference TYPE and also closes the dialog.
		assertEquals(WordValue.SCRABBLE, PreferenceManager.getDefaultSharedPreferences(a).getInt("TYPE", 0));
		assertFalse(d.isShowing());
	}

	@Test
	public void tileDistributionListsTheCurrentGamesCounts() {
		WordHelperActivity a = start();
		// TYPE is written before the menu click, so the dialog takes the game from preferences
		// when it opens.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("TYPE", WordValue.SCRABBLE).commit();
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_letterCount));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Scrabble Tile Distribution", shadowOf(d).getTitle().toString());
		String counts = shadowOf(d).getMessage().toString();
		// Scrabble has 12 E tiles and 2 blanks, which are written as _; each count line ends with
		// a newline.
		assertTrue(counts, counts.contains("12 E (s)\n"));
		assertTrue(counts, counts.contains("2 _ (s)\n"));
	}

	@Test
	public void letterFilterDropsTypedDigitsAndKeepsLettersAndWildcards() {
		WordHelperActivity a = start();
		EditText rack = field(a, R.id.RackLetterBody);
		// Appended one character at a time so that the input filter sees each typed key: digits
		// are dropped, letters keep their case, and _ and ? stay.
		for (char c : "aB1_?7z".toCharArray()) {
			rack.append(String.valueOf(c));
		}
		assertEquals("aB_?z", rack.getText().toString());
	}

	@Test
	public void restartBringsBackFieldsOptionsAndResults() {
		ActivityController<WordHelperActivity> first = Robolectric.buildActivity(WordHelperActivity.class).setup();
		WordHelperActivity a = first.get();
		fillFieldsOptionsAndResults(a);
		// Tearing down the first activity makes it save its fields, options and results for the
		// next one to read back.
		first.pause().stop().destroy();

		WordHelperActivity b = start();
		assertEquals("tacr", field(b, R.id.RackLetterBody).getText().toString());
		assertEquals("c_", field(b, R.id.BoardLetterBody).getText().toString());
		assertEquals(1, b.matchLocationSpinner.getSelectedItemPosition());
		assertEquals(2, b.minWordLenSpinner.getSelectedItemPosition());
		assertEquals(2, b.sortBySpinner.getSelectedItemPosition());
		assertTrue(b.requireCapitals.isChecked());
		assertEquals("[6 act, 6 cat]", b.words.toString());
	}
}
