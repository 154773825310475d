package com.altenia.android.WordHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordHelperActivityTest {

	@Test
	public void firstStartShowsTheScreenWithAnEmptyList() {
		WordHelperActivity a = Robolectric.buildActivity(WordHelperActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.submit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.advanced).getVisibility());
		assertEquals(0, a.results.getAdapter().getCount());
	}
}
