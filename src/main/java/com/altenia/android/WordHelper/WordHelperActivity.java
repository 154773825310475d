/*
 * The screen takes rack and board letters plus search options, sends them as a GET query to a
 * word-finder site through a Volley queue, strips the returned HTML to plain text and turns it
 * into scored Word objects shown in a list. Scoring goes through the inner WordFactory, which
 * consumes the letter counts that populateLetterCounts rebuilds from the two text fields, so each
 * word is scored against a fresh copy of them. The words list is shared by the adapter, the sort
 * spinner and the saved preferences; each change is followed by notifyDataSetChanged, and
 * sortResults reorders it in place. Field values and results go to the default SharedPreferences
 * in onPause and come back in onStart. Tapping a single-word result starts a definition lookup on
 * DefinitionHelper, which is given this activity as its callback, and displayDefinitonDialog shows
 * the returned JSON.
 */
package com.altenia.android.WordHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WordHelperActivity extends Activity implements DefinitonCallbackInterface {
	
	/**
	 * Limits how many times a failed ad load is retried; adReqCount counts the retries made so far
	 * and is never reset.
	 */
	private static final int REQ_LIMIT = 10;
	private int adReqCount = 0;
		
	/**
	 * The activity passes itself as the DefinitonCallbackInterface, so definition results come
	 * back to displayDefinitonDialog.
	 */
	DefinitionHelper definitionHelper = new DefinitionHelper(this);
	
	/**
	 * Only one progress dialog is tracked; showLoading cancels the previous one before storing a
	 * new one here.
	 */
	ProgressDialog dialog;  // loading dialog box
	Button submit; 			// submit button
	EditText rackLetterText, boardLetterText; // text fields for rack/board letters
	
	//spinners
	Spinner sortBySpinner;
	Spinner matchLocationSpinner;
	Spinner minWordLenSpinner;
	
	//checkbox
	CheckBox requireCapitals;
	Button clear;
	Button advOptToggle;

	// advanced options view
	LinearLayout advOpts;
	
	// ad view
	AdView ad;
	
	/**
	 * Backing list of the adapter built in initLayout, which keeps this exact reference, so the
	 * list must be changed in place (clear, add, addAll), not replaced, once the adapter exists.
	 */
	ArrayList<Word> words; //contains results parsed after http request
	ArrayAdapter<Word> adapter;
	ListView results;
	
	Dialog currentDialog;

	/**
	 * Lower-cased letter counts rebuilt from the text fields by populateLetterCounts and then
	 * decremented by WordFactory.getWord as it scores one word.
	 */
	HashMap<Character, Integer> rackLetterCount = new HashMap<Character, Integer>();
	HashMap<Character, Integer> boardLetterCount = new HashMap<Character, Integer>();

	// initialize word factory to generate words in proper format
	WordFactory wf = new WordFactory();
	
	/**
	 * Handler for async request response
	 */
	private Handler messageHandler = new Handler() {
		// The handler is handed to HTTPRequestHelper in onCreate; its messages carry the page
		// under the "RESPONSE" key and go down the same path as a Volley response.
		@Override
		public void handleMessage(Message msg) {
			Log.d("WORD", "received message!");
			String response = msg.getData().getString("RESPONSE");

			handleNetRequestString(response);
		}
	}; 
	
	/*
	 * Helper method to extract words/scores from results
	 */
	private void handleNetRequestString(String response) {
		//clear and update layout so user knows to wait
		words.clear();
		// The list is emptied and the view refreshed first, so old results are not shown beside
		// the new ones.
		adapter.notifyDataSetChanged();
		
		// A null or blank response shows a toast but still runs through the parser as empty text,
		// so the list ends with the NoWords row and the loading dialog is still closed.
		if (response == null || response.trim().equals("")) {
			Toast.makeText(WordHelperActivity.this, "Error retrieving results. Please contact support!", Toast.LENGTH_SHORT).show();
			response = "";
		}
		
		Document doc = Jsoup.parse(response);
		// Only the visible body text is kept; parseResult expects words separated by non-letters,
		// possibly followed by a "N words found" trailer.
		String extractedResults = doc.body().text();

		parseResult(extractedResults);
		
		dismissLoading();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Words are read back from the bundle only when it holds a "WORDS" entry; otherwise a new
		// empty list is made.
		if (savedInstanceState != null && savedInstanceState.containsKey("WORDS")) {
			words = (ArrayList<Word>) savedInstanceState.getSerializable("WORDS");
		} else {
			words = new ArrayList<Word>();
		}

		// words must exist before initLayout, because the adapter built there wraps this list.
		initLayout(savedInstanceState);
		
		// Sets process-wide HTTPS defaults before any request is made.
		handleSSLHandshake();

		helper = new HTTPRequestHelper(messageHandler);
	}

	HTTPRequestHelper helper;
	// One request queue serves every search on this screen; its threads stop when the screen is destroyed.
	RequestQueue queue;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue is only created on the first search, so it can still be null here.
		if (queue != null) {
			queue.stop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fields and results are reloaded each time the screen becomes visible, overwriting them
		// with what onPause last saved.
		loadPrefs();
	}

	public void loadPrefs() {
		Log.d("WORD", "loading prefs");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		rackLetterText.setText(prefs.getString("RACK", ""));
		boardLetterText.setText(prefs.getString("BOARD", ""));
		matchLocationSpinner.setSelection(prefs.getInt("MATCH", 0));
		minWordLenSpinner.setSelection(prefs.getInt("MINWORD", 0));
		sortBySpinner.setSelection(prefs.getInt("SORT", 0));
		requireCapitals.setChecked(prefs.getBoolean("REQUIRE", false));

		// Counts are rebuilt from the restored text so later scoring matches the fields.
		populateLetterCounts();

		words.clear();
		// deserializeWords returns an empty list on any parse failure, which also covers the case
		// where nothing has been saved yet.
		words.addAll(deserializeWords(prefs.getString("WORDS", "")));
		adapter.notifyDataSetChanged();
		
		Log.d("WORD", words.size() + "words loaded");
	}

	public void savePrefs() {
		Log.d("WORD", "saving prefs");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("RACK", rackLetterText.getText().toString());
		editor.putString("BOARD", boardLetterText.getText().toString());
		editor.putInt("MATCH", matchLocationSpinner.getSelectedItemPosition());
		editor.putInt("MINWORD", minWordLenSpinner.getSelectedItemPosition());
		editor.putInt("SORT", sortBySpinner.getSelectedItemPosition());
		editor.putBoolean("REQUIRE", requireCapitals.isChecked());
		editor.putString("WORDS", serializeWords());

		// commit writes synchronously before returning; its success result is not checked.
		editor.commit();
	}
	
	public void onPause() {
		super.onPause();
		savePrefs();
		// Closes any progress dialog so none stays attached while the screen is in the background.
		dismissLoading();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savePrefs();
	}

	public String serializeWords() {
		JSONArray jsonWords = new JSONArray();
		// Each word becomes an object like {"word":"cab","score":7}; an empty list gives "[]".
		// Only text and score are stored, so restored words carry no blank indexes or board
		// pattern.
		if(words.size() > 0){
		for (Word w : words) {
			JSONObject jsonWord = new JSONObject();
			try {
				jsonWord.put("word", w.word);
				jsonWord.put("score", w.score);
				jsonWords.put(jsonWord);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		
		}

		Log.d("WORD", jsonWords.toString());
		return jsonWords.toString();
	}

	public ArrayList<Word> deserializeWords(String s) {
		ArrayList<Word> parsedWords = new ArrayList<Word>();
		
		try {
			// Any bad entry or non-JSON text lands in the catch, which discards entries already
			// parsed, so the result is all or nothing.
			JSONArray jsonWords = new JSONArray(s);

			for (int i = 0; i < jsonWords.length(); i++) {
				JSONObject jsonWord = jsonWords.getJSONObject(i);
				Word parsedWord = new Word(jsonWord.getString("word"), jsonWord.getInt("score"));

				parsedWords.add(parsedWord);
			}
		} catch (Exception e) {
			e.printStackTrace();
			parsedWords.clear();
		}

		return parsedWords;
	}

	protected void parseResult(String string) {
		this.words.clear();
		adapter.notifyDataSetChanged();
		
		// Stays 0 when the text starts with "no words found" in any letter case, skipping the
		// split entirely.
		Integer numResults = 0;
		String[] parsedWords = new String[0];
		if (!string.toLowerCase().startsWith("no words found")) {
			// Drops the trailing "N words found..." text and splits on runs of non-letters, so
			// "cab bad 2 words found" gives ["cab", "bad"]. Empty text splits to one empty
			// element, which counts as no words.
			parsedWords = string.replaceAll("\\d+\\s+words found.*", "").split("[^\\p{Alpha}]+",0);
			numResults = (parsedWords.length == 1 && parsedWords[0].equals("")) ? 0 : parsedWords.length;
		}
		
		if (numResults == 0 ) {
			// Placeholder row holding the NoWords string with score 0; getView recognises it by
			// that text and shows no score and no click action.
			this.words.add(new Word(getString(R.string.NoWords),0));
		} else {
			//clear letter counts on fresh submission
			populateLetterCounts();
	
			for (int i = 0; i < parsedWords.length; i++) {
				// Removes any leftover whitespace inside an entry before it is scored.
				String curWord = parsedWords[i].replaceAll("\\s", "");
				
				// getWord rebuilds the letter counts itself, so each word is scored on its own
				// rather than against letters spent by earlier words.
				Word word = wf.getWord(curWord);
				this.words.add(word);
			}
		}
		
		// sortResults also notifies the adapter, so no separate refresh is needed here.
		sortResults();
	}

	private int getGameType() {
		// Defaults to WordValue.DEFAULT when none has been stored.
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("TYPE",WordValue.DEFAULT);
	}

	private void setGameType(int gameType) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = prefs.edit();
		// The type is stored before rescoring because getWord reads it back through getGameType
		// for every letter.
		editor.putInt("TYPE", gameType);
		editor.commit();

		// rescore every word once: take from the front, append the rescored copy
		int len = this.words.size();
		// len is read before the loop so each word is rotated exactly once; e.g. [a, b, c] becomes
		// [a', b', c'] after three turns, in the same order.
		for(int i = 0; i < len; i++){
			Word cur = words.remove(0);
			words.add(wf.getWord(cur.word));
		}
		
		sortResults();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);

	    return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    AlertDialog.Builder adb = new AlertDialog.Builder(this);
	    switch (item.getItemId()) {
	        // Each radio button's id is the game type key, so the checked id can be passed
	        // straight to setGameType.
	        case R.id.menu_gameType:
	            
	        	HashMap<Integer,String> lookup = WordValue.lookupGameTypes();
	        	
	        	RadioGroup rg = new RadioGroup(this);
	        	rg.setOrientation(LinearLayout.VERTICAL);
	        	for(Integer i : lookup.keySet()){
        			RadioButton tmp = new RadioButton(this);
	        		tmp.setText(lookup.get(i));
	        		tmp.setId(i);
	        		// Marks the stored game type; this happens before the listener is attached, so
	        		// it does not trigger a change.
	        		tmp.setChecked(i == getGameType());
	        		rg.addView(tmp);
	        	}
	        	
	        	adb.setTitle(R.string.GameTypeDialogTitle);
	        	adb.setCancelable(true);
	        	adb.setView(rg);
	        	
	        	final AlertDialog ad =  adb.create();
	            
	            // Choosing a type stores it, rescores and re-sorts the results, and closes the
	            // dialog.
	            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						setGameType(checkedId);
						ad.dismiss();
					}
				});
	            
	            ad.show();
	            return true;
	        case R.id.menu_letterCount:
	        	HashMap<Character,Integer> dist = WordValue.getLetterDistribution(getGameType());
	        	
	        	String text = "";
	        	
	        	for(Character c : dist.keySet()){
	        		// The map keeps insertion order, A to Z and then '_', so each line is like "9
	        		// A (s)".
	        		text += String.valueOf(dist.get(c)) + " " + c + " (s)" + "\n";
	        	}
	        	

	        	// The title joins the current game's display name with the dialog title string.
	        	adb.setTitle(WordValue.lookupGameTypes().get(getGameType()) + " " + getString(R.string.LetterDistributionDialogTitle));
	        	adb.setMessage(text);
	        	adb.setCancelable(true);
	        	adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	        	adb.show();
	        	return true;
	        default:
	            // Returning false leaves any other menu item to the framework.
	            return false;
	    }
	}
	
	/**
	 * Populates map caches for board/rack letter frequency.
	 */
	private void populateLetterCounts() {
		// Each character is lower-cased before counting, so rack "Aa_" gives {a=2, _=1}; trim
		// drops only leading and trailing whitespace.
		rackLetterCount.clear();
		for (char c : rackLetterText.getText().toString().trim().toCharArray()) {
			c = Character.toLowerCase(c);
			rackLetterCount.put(c,
					(rackLetterCount.containsKey(c) ? rackLetterCount.get(c) : 0) + 1);
		}
		
		boardLetterCount.clear();
		
		for (char c : boardLetterText.getText().toString().trim().toCharArray()) {
			c = Character.toLowerCase(c);
			boardLetterCount.put(c,
					(boardLetterCount.containsKey(c) ? boardLetterCount.get(c) : 0) + 1);
		}
		
	}

	@SuppressWarnings("incomplete-switch")
	private void sortResults() {
		// Spinner position picks the order: 0 is score high to low, then word ignoring case; 1 is
		// length long to short, then score low to high; 2 is word ignoring case. Any other
		// position leaves the order unchanged.
		int sortMethod = sortBySpinner.getSelectedItemPosition();
		switch (sortMethod) {
			case 0: // score, word
				Collections.sort(words, new Comparator<Word>() {
					public int compare(Word w1, Word w2) {
						// Negating the difference sorts high scores first: scores 5 and 8 give
						// (5-8)*-1 = 3, so the 8-point word comes first.
						return w1.score == w2.score ? w1.word
								.compareToIgnoreCase(w2.word) : (w1.score - w2.score) * -1;
					}
				});
				break;
			case 1: //word length
				Collections.sort(words, new Comparator<Word>() {
					
					public int compare(Word w1, Word w2) {
						return w1.word.length() == w2.word.length() ? w1.score
								- w2.score : (w1.word.length() - w2.word.length())*-1;
					}
				});
				break;
			case 2: // word
				Collections.sort(words, new Comparator<Word>() {
					public int compare(Word w1, Word w2) {
						return w1.word.equals(w2.word) ? w1.score - w2.score : w1.word
								.compareToIgnoreCase(w2.word);
					}
				});
				break;
		}

		adapter.notifyDataSetChanged();
	}

	public void showLoading(String message) {
		dismissLoading();
		
		Log.d("WORD","loading dialog for " + message);
		// Indeterminate and not cancelable by the user; it closes only through dismissLoading.
		this.dialog = ProgressDialog.show(WordHelperActivity.this, "Loading", message, true, false);
	}

	public void dismissLoading() {
		// Does nothing before the first showLoading; the reference is kept after cancel.
		if(this.dialog != null){
			this.dialog.cancel();
			Log.d("WORD", "dismissed loading dialog");
		}
	}

	public void initLayout(Bundle savedInstanceState) {
		results = (ListView) findViewById(R.id.resultListView);
		adapter = new ArrayAdapter<Word>(this, R.layout.list_item, words) {
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view;
				// Reuses a recycled row when the list offers one and inflates a new row otherwise.
				if (convertView == null) {
					view = li.inflate(R.layout.list_item, null);
				} else {
					view = convertView;
				}

				// A recycled row may still hold the previous word's click handler; clearing it
				// leaves placeholder rows with no action.
				view.setOnClickListener(null);
				
				// Leaves the row unfilled if the position is past the current item count.
				if (adapter.getCount() > position) {
					
					final Word w = adapter.getItem(position);
					TextView score = (TextView) view.findViewById(R.id.score);
					TextView word = (TextView) view.findViewById(R.id.word);
					if(w.word.equals(getString(R.string.NoWords))){
						word.setText(R.string.NoWords);
						score.setText("");
					} else {
						// SPANNABLE makes getText return a Spannable, which the cast on the next
						// line relies on.
						word.setText(w.word, BufferType.SPANNABLE);
				        Spannable sText = (Spannable) word.getText();
				        
				        // blank tiles in red
				        for(Integer i : w.getBlankIndexes()){
				        	// Each blank index colours exactly one character, from i to i+1, red.
				        	sText.setSpan(new ForegroundColorSpan(Color.RED), i, (i+1), 0);
				        }
			        	
				        // board letters underlined
				        if(w.containsBoardPattern()){
				        	int[] boardRange = w.getBoardPattern();
				        	// Underlines from the pattern's start index up to, but not including,
				        	// its end index.
				        	sText.setSpan(new UnderlineSpan(), boardRange[0], boardRange[1], 0);
				        }
				        
						score.setText("" + w.score);
						
						//no spaces allows us to assume we're just asking for  single word definition
						view.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(w.word.indexOf(' ') == -1){
									// The loading dialog opened here is closed again when
									// displayDefinitonDialog runs.
									showLoading("Loading Definition...");
									definitionHelper.getDefinition(w.word);
								}
							}
						});

					}
				}

				return view;
			}

		};
		
		results.setAdapter(adapter);

		advOpts = (LinearLayout) findViewById(R.id.advanced);
		rackLetterText = (EditText) findViewById(R.id.RackLetterBody);
		boardLetterText = (EditText) findViewById(R.id.BoardLetterBody);
		
		//Set input filters to only allow letters and wildcards
		
		rackLetterText.setFilters(new InputFilter[]{allowedLettersFilter});
		boardLetterText.setFilters(new InputFilter[]{allowedLettersFilter});
		
		requireCapitals = ((CheckBox) findViewById(R.id.RequireCapitalsCheckbox));
		matchLocationSpinner = (Spinner) findViewById(R.id.MatchLocationSpinner);
		minWordLenSpinner = (Spinner) findViewById(R.id.MinWordLenSpinner);

		sortBySpinner = (Spinner) findViewById(R.id.SortBySpinner);
		sortBySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Re-sorts the results already in the list; no new request is sent.
				sortResults();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				submitSearch();
			}
		});
		Button help = (Button) findViewById(R.id.Help);
		help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder bldr = new AlertDialog.Builder(WordHelperActivity.this);
				bldr.setCancelable(true).setTitle("How To Use").setMessage(getText(R.string.HelpText)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				AlertDialog ad = bldr.create();
				if(currentDialog != null) currentDialog.dismiss();
				currentDialog = ad;
				currentDialog.show();
			}
		});
		
		clear = (Button) findViewById(R.id.Clear);
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only the rack counts map is replaced here; populateLetterCounts rebuilds both
				// maps before the next scoring, and onPause saves the cleared fields.
				rackLetterCount =  new HashMap<Character, Integer>();
				rackLetterText.setText("");
				boardLetterText.setText("");
				matchLocationSpinner.setSelection(0);
				minWordLenSpinner.setSelection(0);
				sortBySpinner.setSelection(0);
				requireCapitals.setChecked(false);
				words.clear();
				adapter.notifyDataSetChanged();
				advOpts.setVisibility(LinearLayout.GONE);
				hideKeyboard();
			}
		});
		
		advOptToggle = (Button) findViewById(R.id.toggleAdvanced);
		advOptToggle.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(advOpts.getVisibility() == LinearLayout.GONE){
					advOpts.setVisibility(LinearLayout.VISIBLE);
				} else {
					advOpts.setVisibility(LinearLayout.GONE);
				}
			}
		});

		Button optionsMenu = (Button) findViewById(R.id.optionsMenu);
		optionsMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openOptionsMenu();
			}
		});
		
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		ad = (AdView) findViewById(R.id.adView);
		ad.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				Log.d("WORD","failed to receive ad (" + errorCode + ")");
				
				// Each failure triggers an immediate new request until REQ_LIMIT retries have been
				// made over the activity's life; e.g. after the tenth retry, further failures are
				// only logged.
				if(adReqCount < REQ_LIMIT){
					ad.loadAd(new AdRequest.Builder().build());
					adReqCount++;
				}
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		
		ad.loadAd(new AdRequest.Builder().build());
		
	}

	protected void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) 
   	             getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		View currentFocus = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if(currentFocus != null){
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 
	                    InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}

	private InputFilter allowedLettersFilter = new InputFilter() { 
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
	        // Returning null keeps the typed text as it is; a returned string replaces it.
	        String s = source.subSequence(start, end).toString();
	        // Only a single typed character can match this one-character pattern; e.g. typing '3'
	        // matches, the replacement strips it to "", and nothing is inserted.
	        if (s.matches("[^a-z^A-Z^_?]")) { 
	            s = s.replaceAll("[^a-z^A-Z^_]", ""); 
	            Log.d("WORD","replacing '" + s + "' instead of '" + source + "'");
	        } else { 
	           s = null;
	        } 
	        
	        return s;
	    } 
	};

	
	/*
	 * UTILS
	 */
	/**
	 * Splits the word around the board pattern and joins the parts again.
	 * @param word
	 * @return
	 */
	protected String getFormattedWord(String word, HashMap<Character,Integer> sourceLetterCount) {
		String boardPattern = boardLetterText.getText().toString().trim();
	    // Finds where the board pattern sits in the word, with '_' and '?' matching any letter.
	    int boardPatternStartNdx = findSubStr(boardPattern, word);
	    
	    Log.d("WORD", boardPatternStartNdx + " for board letters " + boardPattern);
	    
	    CharSequence part1, part2 = "", pattern = part2;
	    
	    if (boardPatternStartNdx > -1) {
	    	// Example: word "scabs" with board "ab" gives start 2 and parts "sc", "ab", "s", which
	    	// join back to "scabs".
	    	part1 = word.subSequence(0, boardPatternStartNdx);
	    	pattern = word.subSequence(boardPatternStartNdx, boardPattern.length()+boardPatternStartNdx);
	    	part2 = word.subSequence(boardPattern.length()+boardPatternStartNdx, word.length());
	    } else {
	    	part1 = word;
	    }
	    
	    Log.d("WORD",word + " is '" + part1 + "' '" + pattern + "' '" + part2 + "'");
	    
	    return "" + part1 + pattern + part2;
	}
	
	/**
	 * Helper method to strip html tags from a string
	 * 
	 * @param html
	 * @return
	 */
	public static String StripHtml(String html) {
		String str = "";
		if (html == null) return str;
		// Each tag becomes a newline and outer whitespace is trimmed, so "<b>hi</b>" gives "hi";
		// null gives "".
		str = html.replaceAll("<[^>]*>", "\n");

		return str.trim();
	}

	/**
	 * Installs the default SSL socket factory and limits HTTPS connections to the known hosts.
	 */
	@SuppressLint("TrulyRandom")
	public static void handleSSLHandshake() {
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			// Null key and trust managers make the context use the platform defaults, and the
			// context becomes the default factory for every HttpsURLConnection in the process.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			// The previous default verifier is wrapped: a host passes only if its name contains
			// one of four fixed substrings and the previous verifier also accepts it.
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					Log.d("WORD", "HOSTNAME" + hostname);
					return (hostname.contains("a2zwordfinder") || hostname.contains("wordnik")
							|| hostname.contains("google") || hostname.contains("gstatic"))
							&& defaultVerifier.verify(hostname, session);
				}
			});
		} catch (Exception ignored) {}

	}

	/*
	 * returns true on success!
	 */	
	public boolean submitSearch() {
		boolean submitted = false;

		Log.d("WORD","STEP 1");
		
		// The keyboard and the advanced panel are closed before the loading dialog goes up.
		hideKeyboard();
		
		//collapse advanced view
		advOpts.setVisibility(LinearLayout.GONE);
		showLoading("Loading...");
		
		Log.d("WORD","STEP 3");
		
		// The site address can be overridden with the "wordfinder.address" system property; the
		// fixed search parameters follow it.
		String base_url = System.getProperty("wordfinder.address", "https://www.a2zwordfinder.com") + "/cgi-bin/wordfinder.cgi?Dict=Scrabble&SearchType=Scrabble";
		
		String rackLetters = rackLetterText.getText().toString().trim();
		String patternLetters  = boardLetterText.getText().toString().trim();
		String matchType = matchLocationSpinner.getSelectedItem().toString().trim();
		String minLetters = minWordLenSpinner.getSelectedItem().toString().trim();
		String requireCaps = (requireCapitals.isChecked() ? "On" : "Off");
		
		// An empty rack or spinner value sends no request, closes the loading dialog and returns
		// false.
		if(rackLetters.equals("") || matchType.equals("") ||
				minLetters.equals("")) {
			dismissLoading();
		} else {
			
			// Values are appended as they stand; e.g. rack "abc" with an empty board gives
			// "&Letters=abc&Pattern=&MatchType=...".
			String final_url = base_url + "&Letters=" + rackLetters + 
					"&Pattern=" + patternLetters + "&MatchType=" + matchType +
					"&MinLetters=" + minLetters + "&Case=" + requireCaps + "&SubmitScrabble=Go";
			
			if (queue == null) {
				// Created lazily and reused for every later search; onDestroy stops it.
				queue = Volley.newRequestQueue(this);
			}
			// Volley delivers both listeners on the main thread, so they can update the list and
			// dialogs directly.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, final_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("WORD",response);
                            handleNetRequestString(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        	Log.d("WORD",String.valueOf(error.getMessage()));
                        	// On failure only the loading dialog is closed; the list keeps
                        	// whatever it showed before.
                        	dismissLoading();
                        }
                    });
			
			queue.add(stringRequest);
			
			// True means only that the request was queued, not that results arrived.
			submitted = true;
		}

		return submitted;
	}

	/**
	 * Finds where the needle starts in the haystack; '_' and '?' in the needle match any character.
	 * A needle that runs past the end of the haystack matches as far as it goes.
	 * @param needle
	 * @param haystack
	 * @return start index, or -1 if there is no match
	 */
	public static int findSubStr(String needle, String haystack){
		// Used only to choose the log line at the end; strLocation carries the result.
		int match = 0; // set once a match is found
		int strLocation = -1;
		
		// Null or blank needle or haystack returns -1 without searching.
		if(needle == null || haystack == null || haystack.trim().equals("") || needle.trim().equals("")){
			Log.d("WORD","input error for substring");
			return strLocation;
		}
		
		Log.d("WORD","searching for " + needle + " in " + haystack);
		
		outer:
			for(int i = 0; i < haystack.length(); i++){ // word search
				for(int j = 0; j < needle.length(); j++){ // pattern search
					// When the haystack runs out mid-needle, the letters compared so far count as
					// a match; e.g. needle "abx" in "zab" returns 1 once "ab" has matched.
					if(j == (haystack.length() - i)){
						match = 1;
						strLocation = i;
						break outer;
					}
					// Comparison is case-sensitive except for the '_' and '?' wildcards in the
					// needle.
					if(!(haystack.charAt(i+j) == needle.charAt(j) || needle.charAt(j) == '_' || needle.charAt(j) == '?')){
						break;
					} else {
						Log.d("WORD","matched " + (i+j) + " at " + j);
					}
					
					//check if this is end of pattern check, and its a match!
					if(j == needle.length()-1){
						match = 1;
						
						//set return location
						strLocation = i;
						break outer;
					}
				}
			}
		
		if(match > 0){
			Log.d("WORD","match found");
		}

		return strLocation;
	}

	
	
	//WORD FACTORY INTERNAL CLASS
	/**
	 * Factory to provide words, wraps word/pattern/etc static methods
	 *
	 */
	public class WordFactory {

		/**
		 * Scores the word from the rack and board letters and marks letters covered by neither as blanks.
		 * 
		 * @param word
		 * @return
		 */
		public Word getWord(String word) {
			int score = 0;
			Word w = new Word(word, score);
			
			// Counts are refilled for each word, so letters spent on one word are available again
			// for the next.
			populateLetterCounts();
			
			for(int i = 0; i < word.length(); i++){
				char cur = Character.toLowerCase(word.charAt(i));
				
				// Rack letters are spent first, then board letters; a letter found in neither adds
				// no score and its index is marked as a blank. Example: rack "ca", board "t", word
				// "cats" scores c, a and t, and index 3 becomes a blank.
				if(rackLetterCount.containsKey(cur) && rackLetterCount.get(cur) > 0){
					rackLetterCount.put(cur, rackLetterCount.get(cur) - 1);
					// The game type is read from preferences for every scored letter.
					score += WordValue.getCharValue(getGameType(), cur);
				} else if(boardLetterCount.containsKey(cur) && boardLetterCount.get(cur) > 0){
					boardLetterCount.put(cur, boardLetterCount.get(cur) - 1);
					score += WordValue.getCharValue(getGameType(), cur);
				} else {
					w.blankIndexes.add(i);
				}
			}
			
			w.score = score;
			
			return w;
		}
	}
	//END INTERNAL CLASS


	@Override
	public void displayDefinitonDialog(String body) {
		// Closes the loading dialog opened when the row was tapped, before any parsing.
		dismissLoading();
		
		try {
			JSONArray jArray = new JSONArray(body);
			String word = "", def = "", partOfSpeech = "None";

			// Fields are overwritten entry by entry, so the dialog shows the last entry read; an
			// entry missing "text" updates word only, since the assignments stop at the first
			// missing key.
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jObject = jArray.getJSONObject(i);

				try {
					word = jObject.getString("word");
					def = jObject.getString("text");
					partOfSpeech = jObject.getString("partOfSpeech");
				} catch (Exception e) {
				}
			}
			
			// Without both a word and a definition only a toast is shown.
			if(word.trim().equals("") || def.trim().equals("")){
				Toast.makeText(WordHelperActivity.this, "No defintion found!", Toast.LENGTH_SHORT).show();
			} else {
				Builder bldr = new AlertDialog.Builder(this);
				bldr.setCancelable(true).setTitle(word + " (" + partOfSpeech + ")").setMessage(def);
				
				AlertDialog ad = bldr.create();
				// Any dialog currently open is closed first, so at most one help or definition
				// dialog is tracked at a time.
				if(currentDialog != null) currentDialog.dismiss();
				currentDialog = ad;
				currentDialog.show();
			}
			
		} catch (JSONException e) {
			// A body that is not a JSON array is only logged, so nothing is shown to the user.
			e.printStackTrace();
		}
		
	}
}
