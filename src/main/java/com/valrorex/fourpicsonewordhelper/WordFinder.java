package com.valrorex.fourpicsonewordhelper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class WordFinder{
    private Locale spanishLocale = new Locale("es", "ES");
    private Collator coll = Collator.getInstance(spanishLocale);
    private Context context;
    
    public WordFinder(Context context){
    	super();
    	coll.setStrength(Collator.PRIMARY);
    	this.context = context;
    }
    
    public ArrayList<String> getWords(String availableString, int stringLength){
    	ArrayList<String> results = new ArrayList<String>();
    	String line;
    	BufferedReader in;
    	try {
			// Words of each length live in their own asset; length 5 reads "db5". A missing asset
			// ends in the catch and returns an empty list.
			InputStream fis = context.getAssets().open("db" + Integer.toString(stringLength));
			in = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			HashMap <String, ArrayList<String>> anagramsDB = new HashMap<String, ArrayList<String>>();
			ArrayList<String> anagrams = null;
			while ((line = in.readLine()) != null){
			    // A line starting with '|' is a key with its letters in sorted order. The lines
			    // after it are the words made of exactly those letters.
			    if(line.charAt(0) == '|'){
			    	anagrams = new ArrayList<String>();
			    	anagramsDB.put(line.substring(1), anagrams);
			    } else 
			    	anagrams.add(line);
			}
			in.close();
			ArrayList<String> anagrams2;
			char [] availableCharacters = availableString.toCharArray();
			// Sorting lets each combination serve as the key itself. "BACA" with length 2 yields
			// AA, AB, AC, BC, each looked up once.
			Arrays.sort(availableCharacters);
			char [] subset = new char[stringLength];
			System.arraycopy(availableCharacters, 0, subset, 0, subset.length);
			do {
				String wordToLookUp = new String(subset);
				anagrams2 = anagramsDB.get(wordToLookUp);
				if (anagrams2 != null)
					results.addAll(anagrams2);
			} while (nextMultisetCombination(availableCharacters, subset));
			
			//sort with Spanish collation, ignoring accents and case
			Collections.sort(results, coll);
			
		} catch (IOException e) {
		}
		return results;
    }
    
    /**
     * In place computation of next Multiset combination.
     * It returns the first combination for which subset is greater
     * (by lexicographic order comparison) than the supplied initial
     * value. If subset is initially the last combination, than it is
     * left unchanged and false is returned.
     *
     * @param multiset
     *      Items of the multiset. Must be in non-decreasing order.
     *
     * @param subset
     *      Previous combination on initial call. Next combination on return.
     *
     * @return
     *      true if next combination was found;
     *      false if subset was the last combination.
     */
    private boolean nextMultisetCombination(char[] multiset, char[] subset) {
        int n = multiset.length;
        int k = subset.length;
        int i, j, l;

        // Slot i can still grow only while it is below multiset[n-k+i], the largest value it may
        // hold there.
        for (i = k - 1; subset[i] >= multiset[n - k + i]; --i) {
            if (i == 0)
            	return false;
        }
        // j is the first element greater than subset[i]; the slots after i take the elements that
        // follow it.
        for (j = 0; multiset[j] <= subset[i]; ++j);
        
        subset[i] = multiset[j];
        if (i < k - 1)
            for (j++, l = i + 1; l < k; j++, l++)
                subset[l] = multiset[j];
        return true;
    }
}
