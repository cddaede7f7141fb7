/*
 * Tests the search screen. search() fills the two inputs and clicks; rows() waits for the
 * background search to post its result to the main looper and reads the list back. The file also
 * checks the dialogs of the input checks and calls WordFinder directly to test how often a letter
 * may repeat.
 */
package com.valrorex.fourpicsonewordhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest{
	private MainActivity activity;
	private Button searchButton;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		searchButton = activity.findViewById(R.id.search_button);
	}

	private void search(String letters, String length) {
		((EditText)activity.findViewById(R.id.chars_edit_text)).setText(letters);
		((EditText)activity.findViewById(R.id.length_edit_text)).setText(length);
		searchButton.performClick();
	}

	// Waits for the background search and returns the rows of the list.
	private List<String> rows() throws InterruptedException {
		ListView listView = activity.findViewById(R.id.listview);
		// Polls up to 500 times with 10 ms sleeps, about 5 s in all: the sleep gives the
		// background thread time, and idle() runs what it posted. If no adapter arrives, getCount
		// below throws NullPointerException.
		for(int i = 0; i < 500 && listView.getAdapter() == null; i++){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = listView.getAdapter();
		List<String> rows = new ArrayList<String>();
		for(int i = 0; i < adapter.getCount(); i++)
			rows.add((String)adapter.getItem(i));
		// Once results are in, the list shows, the progress bar hides and the button can be
		// clicked again.
		assertEquals(View.VISIBLE, listView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		assertTrue(searchButton.isClickable());
		return rows;
	}

	@Test
	public void searchListsTheWordsTheLettersMakeSorted() throws Exception {
		search("wonhto", "3");
		// This is checked right after the click, before the looper runs the posted result.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
		// Lowercase input yields uppercase words, sorted; TOO is allowed because the letters hold
		// two O's.
		assertEquals(Arrays.asList("HOT", "HOW", "NOT", "NOW", "OWN", "TOO", "TWO", "WHO"), rows());
	}

	@Test
	public void searchWithoutMatchShowsOneRow() throws Exception {
		search("XQZ", "3");
		// A search without matches still gives one row, the message itself.
		assertEquals(Arrays.asList("No words were found"), rows());
	}

	@Test
	public void eachInputCheckShowsItsMessageAndLetsSearchAgain() {
		// One case per check: no letters, a digit among them, a length that is not a number, and 2
		// letters for length 3.
		String[][] cases = {
			{"", "3", "You should enter at least one character."},
			{"AB1", "3", "Special characters not allowed."},
			{"ABC", "x", "Invalid word length."},
			{"AB", "3", "The amount of available letters should be equal or greater than the word length."}};
		for(String[] input : cases){
			search(input[0], input[1]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(input[2], shadowOf(dialog).getMessage());
			MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
			// OK must dismiss the dialog and make the button clickable again, or the next case
			// could not search.
			assertTrue(!dialog.isShowing() && searchButton.isClickable());
		}
	}

	@Test
	public void wordFinderUsesEachLetterAtMostAsOftenAsGiven() {
		WordFinder wordFinder = new WordFinder(activity);
		// TOX holds one O, so TOO is not found; TOXO holds two, so it is.
		assertTrue(!wordFinder.getWords("TOX", 3).contains("TOO"));
		assertTrue(wordFinder.getWords("TOXO", 3).contains("TOO"));
		// No word of length 9 is found among these nine distinct letters.
		assertTrue(wordFinder.getWords("ABCDEFGHI", 9).isEmpty());
	}
}
