/*
 * Receives the non-blank response text that DefinitionHelper gets back.
 */
package com.altenia.android.WordHelper;

public interface DefinitonCallbackInterface {
	void displayDefinitonDialog(String d);
}
