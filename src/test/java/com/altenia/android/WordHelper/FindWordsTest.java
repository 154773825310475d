/*
 * Drives the word search screen end to end against the WordServices HTTP server, which is started
 * once for the class. Each test builds a WordHelperActivity in Robolectric, fills the rack and
 * board fields and clicks submit. It then alternates real sleeps with main-looper idling until the
 * activity's loading dialog closes. Results are read both from the activity's words list and from
 * the ListView's row views after a forced layout. Preferences and the wordfinder.address system
 * property are set before the step that reads them: stored WORDS before the activity starts, and
 * the address before the search.
 */
package com.altenia.android.WordHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WordServices;

/**
 * Find words, sort and definitions, through the stand-in services on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FindWordsTest {

	/**
	 * start() also sets the address properties that the activity's requests are sent to, so it
	 * must run before any search.
	 */
	@BeforeClass
	public static void startServices() throws Exception {
		WordServices.start();
	}

	private static WordHelperActivity start() {
		return Robolectric.buildActivity(WordHelperActivity.class).setup().get();
	}

	/**
	 * Advances Robolectric's clock by 20 ms and runs the main-looper tasks due by then, which
	 * delivers messages that network threads have posted to the main thread.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Types the letters, clicks submit and runs the main looper until the loading dialog closes. */
	private static void search(WordHelperActivity a, String rack, String board) throws InterruptedException {
		((EditText) a.findViewById(R.id.RackLetterBody)).setText(rack);
		((EditText) a.findViewById(R.id.BoardLetterBody)).setText(board);
		a.findViewById(R.id.submit).performClick();
		waitForAnswer(a);
	}

	/**
	 * Polls up to 500 times at 20 ms, about ten seconds of real time, then fails if the dialog is
	 * still up. The sleep gives the network thread time to post, and idle delivers that post on
	 * the paused main looper.
	 */
	private static void waitForAnswer(WordHelperActivity a) throws InterruptedException {
		for (int i = 0; i < 500 && a.dialog.isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse("no answer", a.dialog.isShowing());
	}

	/** The list's rows as shown, laid out by the ListView. */
	private static List<View> rowViews(WordHelperActivity a) {
		// Forces a layout 480 wide and 20000 tall so that the ListView creates a child for every
		// row, not only for those that fit a screen; the size check below relies on that.
		a.results.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		a.results.layout(0, 0, 480, 20000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < a.results.getChildCount(); i++) {
			rows.add(a.results.getChildAt(i));
		}
		assertEquals(a.words.size(), rows.size());
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> rows(WordHelperActivity a) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(a)) {
			// Trimmed so that a row with an empty score, such as the "No words found" row, reads
			// as just its text.
			rows.add((text(row, R.id.score) + " " + text(row, R.id.word)).trim());
		}
		return rows;
	}

	private static View row(WordHelperActivity a, String word) {
		for (View row : rowViews(a)) {
			if (text(row, R.id.word).equals(word)) {
				return row;
			}
		}
		throw new AssertionError(word + " not listed");
	}

	private static void assertSortedByScore(WordHelperActivity a) {
		for (int i = 1; i < a.words.size(); i++) {
			// Each score must be at least the next one, so the list is in descending score order.
			assertTrue(a.words.toString(), a.words.get(i - 1).score >= a.words.get(i).score);
		}
	}

	@Test
	public void findListsScoredWordsSortedByScore() throws Exception {
		WordHelperActivity a = start();
		search(a, "tacr", "");
		List<String> rows = rows(a);
		// The default game is Words With Friends, where c scores 4 and a, t and r score 1 each, so
		// cat is 6 and cart is 7.
		assertTrue(rows.toString(), rows.contains("6 cat"));
		assertTrue(rows.toString(), rows.contains("7 cart"));
		// tract needs two t tiles and the rack tacr has only one, so it must not be listed.
		assertFalse(rows.toString(), rows.contains("7 tract"));
		assertSortedByScore(a);
	}

	@Test
	public void aBlankTileIsMarkedRedAndScoresNothing() throws Exception {
		WordHelperActivity a = start();
		search(a, "ca?", "");
		View cat = row(a, "cat");
		// The blank stands for t and scores nothing: c 4 plus a 1 makes 5, one less than cat made
		// from real tiles.
		assertEquals("5", text(cat, R.id.score));
		Spanned word = (Spanned) ((TextView) cat.findViewById(R.id.word)).getText();
		ForegroundColorSpan[] spans = word.getSpans(0, word.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// Only the letter the blank supplies, at index 2, carries a colour span.
		assertEquals(2, word.getSpanStart(spans[0]));
	}

	@Test
	public void aBoardPatternAtStartListsOnlyWordsBeginningWithIt() throws Exception {
		WordHelperActivity a = start();
		a.findViewById(R.id.toggleAdvanced).performClick();
		// Position 1 of the match location spinner makes the board letters a required prefix, as
		// the startsWith loop below checks.
		a.matchLocationSpinner.setSelection(1);
		search(a, "art", "c");
		assertTrue(a.words.toString(), a.words.size() > 2);
		for (Word w : a.words) {
			assertTrue(w.word, w.word.startsWith("c"));
		}
		assertTrue(rows(a).contains("6 cat"));
	}

	@Test
	public void aRackThatFormsNoWordShowsOneNoWordsRowThatDoesNothing() throws Exception {
		WordHelperActivity a = start();
		search(a, "qqq", "");
		assertEquals(List.of("No words found"), rows(a));
		// Clicking the placeholder row must not start a definition lookup, so the loading dialog
		// stays closed.
		rowViews(a).get(0).performClick();
		assertFalse(a.dialog.isShowing());
	}

	/** Live threads of Volley's dispatchers, from every request queue in this run. */
	private static List<Thread> volleyThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Volley's dispatcher threads are Thread subclasses in the com.android.volley package,
			// so they are picked out by class name.
			if (t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")) {
				threads.add(t);
			}
		}
		return threads;
	}

	@Test
	public void searchesShareOneRequestQueueWhoseThreadsEndWithTheScreen() throws Exception {
		ActivityController<WordHelperActivity> screen = Robolectric.buildActivity(WordHelperActivity.class).setup();
		// Threads from earlier tests' queues may still be alive, so only the threads this screen
		// starts are tracked.
		List<Thread> before = volleyThreads();
		search(screen.get(), "tacr", "");
		List<Thread> started = volleyThreads();
		started.removeAll(before);
		search(screen.get(), "cat", "");
		// The second search must reuse the first queue: the count stays at the old threads plus
		// those the first search started.
		assertEquals(before.size() + started.size(), volleyThreads().size());
		// Destroying the activity must stop its queue; each dispatcher is given up to five seconds
		// to end.
		screen.pause().stop().destroy();
		for (Thread t : started) {
			t.join(5000);
			assertFalse(t.getName(), t.isAlive());
		}
	}

	@Test
	public void anEmptyRackSendsNothing() {
		WordHelperActivity a = start();
		// With an empty rack, submitSearch returns false and shows no dialog, so this test needs
		// neither the server nor any waiting.
		assertFalse(a.submitSearch());
		assertFalse(a.dialog.isShowing());
	}

	@Test
	public void whenTheServiceIsDownTheLoadingDialogClosesAndTheListStays() throws Exception {
		// A stored result list is restored when the activity starts, which gives the screen a list
		// that must survive the failed search.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("WORDS", "[{\"word\":\"cat\",\"score\":6}]").commit();
		WordHelperActivity a = start();
		String address = System.getProperty("wordfinder.address");
		// Binding and then closing a loopback socket yields a port with nothing listening, so the
		// search gets a refused connection.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("wordfinder.address", "http://localhost:" + closed.getLocalPort());
		}
		try {
			search(a, "tacr", "");
		} finally {
			// Restored in finally so that later tests still reach the server even when the search
			// throws.
			System.setProperty("wordfinder.address", address);
		}
		assertEquals(List.of("6 cat"), rows(a));
	}

	@Test
	public void theSortSpinnerResortsTheList() throws Exception {
		WordHelperActivity a = start();
		search(a, "tacr", "");
		// Position 1 orders by word length, longest first, and position 2 orders alphabetically;
		// idle lets the posted selection callback run.
		a.sortBySpinner.setSelection(1);
		idle();
		for (int i = 1; i < a.words.size(); i++) {
			assertTrue(a.words.toString(), a.words.get(i - 1).word.length() >= a.words.get(i).word.length());
		}
		a.sortBySpinner.setSelection(2);
		idle();
		for (int i = 1; i < a.words.size(); i++) {
			assertTrue(a.words.toString(), a.words.get(i - 1).word.compareTo(a.words.get(i).word) <= 0);
		}
	}

	@Test
	public void pickingScrabbleRescoresTheList() throws Exception {
		WordHelperActivity a = start();
		search(a, "tacr", "");
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_gameType));
		// The game type dialog's view is a RadioGroup whose button ids are the WordValue game
		// constants, so the Scrabble button is found by WordValue.SCRABBLE.
		RadioGroup group = (RadioGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((RadioButton) group.findViewById(WordValue.SCRABBLE)).performClick();
		List<String> rows = rows(a);
		// Under Scrabble, c is 3 and a, t and r are 1, so cat drops from 6 to 5 and cart from 7 to
		// 6, with no wait for a new search.
		assertTrue(rows.toString(), rows.contains("5 cat"));
		assertTrue(rows.toString(), rows.contains("6 cart"));
		assertSortedByScore(a);
	}

	@Test
	public void tappingAWordShowsItsDefinitionAndTheNextTapReplacesIt() throws Exception {
		WordHelperActivity a = start();
		search(a, "tacr", "");
		// Tapping a row queries the dictionary and shows the same loading dialog, so the same wait
		// applies; the title pairs the word with its part of speech.
		row(a, "cat").performClick();
		waitForAnswer(a);
		AlertDialog cat = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(cat.isShowing());
		assertEquals("cat (noun)", shadowOf(cat).getTitle().toString());
		assertTrue(shadowOf(cat).getMessage().toString().startsWith("feline mammal usually having thick soft fur"));

		row(a, "act").performClick();
		waitForAnswer(a);
		AlertDialog act = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the second definition must dismiss the first dialog instead of stacking on it.
		assertFalse(cat.isShowing());
		assertTrue(act.isShowing());
		assertEquals("act (noun)", shadowOf(act).getTitle().toString());
	}

	@Test
	public void aWordWithNoDefinitionShowsAToast() throws Exception {
		// zqxv is stored as a restored result so that it can be tapped without a search; WordNet
		// has no entry for it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("WORDS", "[{\"word\":\"zqxv\",\"score\":0}]").commit();
		WordHelperActivity a = start();
		row(a, "zqxv").performClick();
		waitForAnswer(a);
		assertEquals("No defintion found!", ShadowToast.getTextOfLatestToast());
	}
}
