/*
 * Builds a definitions request URL for one word and sends it through HTTPRequestHelper. Replies
 * arrive at the Handler made in the constructor, which hands any non-blank "RESPONSE" text to the
 * callback. The host comes from the "dictionary.address" system property when set.
 */
package com.altenia.android.WordHelper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DefinitionHelper {

	private static final String url_base = "/v4/word.json/";
	private static final String url_params = "/definitions?api_key=YOUR_API_KEY&includeRelated=false&includeTags=false&limit=1&sourceDictionaries=all&useCanonical=true";

	public HTTPRequestHelper helper;
	DefinitonCallbackInterface callback;

	public DefinitionHelper(DefinitonCallbackInterface callbackInt) {
		callback = callbackInt;
		helper = new HTTPRequestHelper(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d("WORD", "recieved message!");
				
				String s = msg.getData().getString("RESPONSE");
				// Missing or whitespace-only responses are dropped, so the callback never sees
				// them.
				if (s != null && !s.trim().equals(""))
				{
					Log.d("WORD", s);
					callback.displayDefinitonDialog(s);
				}
			}
		});
	}

	public void getDefinition(String word) {
		// For "cat", the URL is host + "/v4/word.json/cat/definitions?..." with the fixed query
		// appended.
		String url = System.getProperty("dictionary.address", "http://api.wordnik.com") + url_base + word + url_params;
		helper.performGet(url);
	}
}
