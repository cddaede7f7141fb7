/*
 * Lets the user enter available letters and a word length, validates them, and runs WordFinder on
 * a background AsyncTask whose results fill the list. It creates and starts an AdsHandler in
 * onCreate, forwards orientation changes to it and stops it in onDestroy. Back presses drive a
 * rating prompt kept in default SharedPreferences: the dialog appears until Ok or Never is chosen,
 * and after Later fifteen back presses exit with an interstitial before it returns. All
 * preferences are wiped when the stored versionCode differs from the constant.
 */
package com.valrorex.fourpicsonewordhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity{

	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	private AdsHandler adsHandler;
	private ListView listView;
	private EditText charsEditText, lengthEditText;
	private String charsToFind;
	private int lengthToFind;
	private Button searchButton;
	private LinearLayout progressBar;
	private WordFinder wordFinder;
	private WordFinderTask wordFinderTask;
	private final String versionCode = "1";
	/**
	 * Back presses allowed after "Later" before the rating dialog shows again.
	 */
	private final int showRatingCounDown = 15;
	private int orientation;
	private boolean marketLaunched = false;
	/**
	 * Codes for showErrorDialog, each mapped to one message.
	 */
	private final int WRONG_LENGTH = 1, WRONG_DIMENTIONS = 2, SPECIAL_CHARACTERS_NOT_ALLOWED = 3,
			NO_CHARACTERS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts the layout with buttons and the list on the screen
		setContentView(R.layout.activity_main);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();
		// A missing key reads as the default, which differs from versionCode, so a first run also
		// clears and stores it.
		if (!preferences.getString("versionCode", "").equals(versionCode )){
			preferencesEditor.clear();
			preferencesEditor.putString("versionCode", versionCode);
			preferencesEditor.commit();
		}
		listView = (ListView) findViewById(R.id.listview);
		charsEditText = (EditText) findViewById(R.id.chars_edit_text);
		lengthEditText = (EditText) findViewById(R.id.length_edit_text);
		searchButton = (Button) findViewById(R.id.search_button);
		progressBar = (LinearLayout) findViewById(R.id.progressbar);
		wordFinder = new WordFinder(this);
		// Kept so onConfigurationChanged rebuilds the banner only when orientation really changes.
		orientation = this.getResources().getConfiguration().orientation;
		
	    // Create the ads handler and start requesting ads
		adsHandler = new AdsHandler(this);
		adsHandler.startAds();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(orientation != newConfig.orientation){
			orientation = newConfig.orientation;
			adsHandler.screenWasRotated();
		}
	}

	@Override
	public void onBackPressed() {
		if(preferences.getBoolean("showRateAdvice", true)){
			if(preferences.getBoolean("askLater", false)){
				// Trace: stored 15 becomes 14 and is saved; when a press takes 1 to 0, askLater is
				// cleared instead, so the next press shows the dialog.
				int countDown = preferences.getInt("askLaterCountDown", showRatingCounDown);
				countDown--;
				if(countDown == 0)
					preferencesEditor.putBoolean("askLater", false);
				else
					preferencesEditor.putInt("askLaterCountDown", countDown);
				preferencesEditor.commit();
				//Show Interstitial
				adsHandler.showInterstitial();
				super.onBackPressed();
			}else
				showRateAdviceDialog();
		}else{
			// After Ok opened the store, the closing press skips the interstitial.
			if(!marketLaunched)
				//Show interstitial
				adsHandler.showInterstitial();
			super.onBackPressed();
		}		
	}

	@Override
	protected void onDestroy() {
		adsHandler.stopAds();
		super.onDestroy();
	}

	//if the search button is pressed, check everything is right and begin finding the words using an AsyncTask
	public void buttonPressed(View view){
		// Stays disabled until onPostExecute or an error dialog re-enables it, so only one search
		// runs at a time.
		searchButton.setClickable(false);
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(charsEditText.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(lengthEditText.getWindowToken(), 0);
		listView.setAdapter(null);
		charsToFind = charsEditText.getText().toString();
		// A fixed locale keeps the result independent of the device locale, e.g. Turkish dotted
		// and dotless i.
		charsToFind = charsToFind.toUpperCase(Locale.ENGLISH);
		if(charsToFind.equals("")){
			showErrorDialog(NO_CHARACTERS);
			return;
		}
		// Accented letters such as Ñ fail here; the empty case was already rejected above.
		if(!charsToFind.matches("[A-Z]*")){
			showErrorDialog(SPECIAL_CHARACTERS_NOT_ALLOWED);
			return;
		}
		try{
			// Empty or non-numeric text throws and is reported as WRONG_LENGTH.
			lengthToFind = Integer.parseInt(lengthEditText.getText().toString());
		}catch(NumberFormatException e){
			showErrorDialog(WRONG_LENGTH);
			return;
		}
		// E.g. "ABC" with length 4 is rejected; length 3 passes.
		if(charsToFind.length() < lengthToFind){
			showErrorDialog(WRONG_DIMENTIONS);
			return;		
		}
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		wordFinderTask = new WordFinderTask();
		wordFinderTask.execute();
	}
	
	/**
	 * Reads charsToFind and lengthToFind, which buttonPressed sets before execute.
	 */
	private class WordFinderTask extends AsyncTask<Void, Void, ArrayList<String>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			return wordFinder.getWords(charsToFind, lengthToFind);
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> results) {
			super.onPostExecute(results);
			// An empty list, including WordFinder's result when its asset cannot be read, shows a
			// single placeholder row.
			if(results.size() == 0)
				results.add("No words were found");
			
			WordListAdapter wordListAdapter = new WordListAdapter(getBaseContext(), results);
			listView.setAdapter(wordListAdapter);
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			searchButton.setClickable(true);
		}
	}

	private void showErrorDialog(int error) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch(error){
		case WRONG_LENGTH:
			dialog.setMessage("Invalid word length.");
			break;
		case WRONG_DIMENTIONS:
			dialog.setMessage("The amount of available letters should be equal or greater than the word length.");
			break;
		case SPECIAL_CHARACTERS_NOT_ALLOWED:
			dialog.setMessage("Special characters not allowed.");
			break;
		case NO_CHARACTERS:
			dialog.setMessage("You should enter at least one character.");
			break;
		}
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int id) {
				// Never mind
			}
		});
		// buttonPressed disabled the button before validating, so each rejected input must
		// re-enable it.
		searchButton.setClickable(true);
		dialog.show();
	}

	private void showRateAdviceDialog() {
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("If you liked the app, give us some feedback!");
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int id) {
				final String appPackageName = getPackageName();
			    try {
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			    } catch (ActivityNotFoundException anfe) {
			        // Falls back to the web store page when no app handles the market scheme.
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			    }
				preferencesEditor.putBoolean("showRateAdvice", false);
				preferencesEditor.commit();
				marketLaunched = true;
				// With showRateAdvice now false, this call takes the else branch and exits without
				// an interstitial.
				onBackPressed();
			}
		});
		dialog.setNeutralButton("Later", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int id) {
				preferencesEditor.putBoolean("askLater", true);
				preferencesEditor.putInt("askLaterCountDown", showRatingCounDown);
				preferencesEditor.commit();
				// askLater is now true, so this call counts 15 down to 14, shows an interstitial
				// and exits.
				onBackPressed();
			}
		});
		dialog.setNegativeButton("Never", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int id) {
				preferencesEditor.putBoolean("showRateAdvice", false);
				preferencesEditor.commit();
				onBackPressed();
			}
		});
		dialog.show();	
	}

}
