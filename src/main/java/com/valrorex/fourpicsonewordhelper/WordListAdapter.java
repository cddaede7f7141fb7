/*
 * Adapts a list of strings to the platform's one-line text row, one row per element, in list
 * order.
 */
package com.valrorex.fourpicsonewordhelper;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each found word as one row of the list.
 */
public class WordListAdapter extends ArrayAdapter<String>{

	public WordListAdapter(Context context, ArrayList<String> words){
		super(context, android.R.layout.simple_list_item_1, words);
	}
}
