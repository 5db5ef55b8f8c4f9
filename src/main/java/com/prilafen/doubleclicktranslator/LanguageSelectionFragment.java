/*
 * Shows the languages from R.array.languages as a list of flag-and-name rows, ordered by
 * ArrayIndexComparator, and saves the picked caption as the source or target language. newInstance
 * stores two arguments: "isFrom" picks the headline and the preference key ("from_name" or
 * "to_name"), and "shouldRecord" is handed back to the host. A row tap writes the caption to the
 * "default" SharedPreferences, then removes the fragment and calls onLnaguageListClicked. The
 * close button removes the fragment and calls back without writing anything.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilafen.translateit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class LanguageSelectionFragment extends ListFragment {

    /**
     * The host activity implements this. onAttach casts the activity to it.
     */
    public interface OnLanguageListClicked {
        /**
         * restart receives the "shouldRecord" argument that was given to newInstance.
         */
        void onLnaguageListClicked(boolean restart);
    }

    private OnLanguageListClicked mCallBack;
    /**
     * Set in onCreateView and read in onListItemClick, so it picks the preference key only after
     * the view has been created.
     */
    private boolean isFrom;
    
    // Container Activity must implement this interface
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a rethrown
            // ClassCastException that names the activity.
            mCallBack = (OnLanguageListClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	
	/**
	 * Arguments go in the Bundle rather than in fields, so they survive when the framework
	 * recreates the fragment.
	 */
	public static LanguageSelectionFragment newInstance(boolean isFrom, boolean restart) {
		LanguageSelectionFragment myFragment = new LanguageSelectionFragment();

	    Bundle args = new Bundle();
	    args.putBoolean("isFrom", isFrom);
	    args.putBoolean("shouldRecord", restart);
	    myFragment.setArguments(args);

	    return myFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_languages, container, false);
		// If the argument is missing, the list defaults to choosing the source language.
		isFrom = getArguments().getBoolean("isFrom", true);
		
		TextView headline = rootView.findViewById(R.id.contact_table_headline);
        if (isFrom) {
        	headline.setText(getString((R.string.choose_from_language)));
        }
        else {
        	headline.setText(getString((R.string.choose_to_language)));
        }

		Typeface semiBoldFont;
		Typeface regularFont;
		 // Java reports Hebrew with the legacy code "iw", so this branch selects the Hebrew fonts.
		 if (Locale.getDefault().getLanguage().equals("iw")) {
			 semiBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf");
			 regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_regular.ttf");
		 }
		 else {
			 regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-Regular.otf");
			 semiBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");
		 }
		ArrayList<HashMap<String,Object>> aList = new ArrayList<HashMap<String,Object>>();

		SettingsFragment.setFont(rootView, regularFont, semiBoldFont );

		// Keys and view IDs pair by position: "flag" binds to language_table_flag and "name" binds
		// to langauge_table_name. SimpleAdapter treats an Integer value for an ImageView as a
		// drawable resource ID.
		String[] imageTitle = { "flag", "name" };
		
		final int[] imageViews = new int[] { R.id.language_table_flag, R.id.langauge_table_name };

		String[] captions = getResources().getStringArray(R.array.languages);
		// indexes holds positions into captions in the comparator's order, so indexes[i] is the
		// original index of the i-th row.
		final ArrayIndexComparator comparator = new ArrayIndexComparator(captions);
		final Integer[]  indexes = comparator.createIndexArray();
        Arrays.sort(indexes, comparator);

		// Both the caption and the flag are read through indexes[i], so each row keeps the flag
		// that sits at the caption's original position. flags_ids must have at least
		// captions.length entries.
		for (int i=0; i<captions.length; i++) {
			HashMap<String,Object> hm = new HashMap<String,Object>();
				hm.put("flag", MainActivity.flags_ids[indexes[i]] );
				hm.put("name", captions[indexes[i]] );
				aList.add(hm);

		}

		ImageButton closeTableContactsBtn = rootView.findViewById(R.id.close_contact_table_btn);

		closeTableContactsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal is committed before the callback, so the host reacts with this list
				// already on its way out.
				getActivity().getFragmentManager().beginTransaction().remove(LanguageSelectionFragment.this).commit();
				mCallBack.onLnaguageListClicked(getArguments().getBoolean("shouldRecord"));

			}
		});

		SimpleAdapter languagesTable = new SimpleAdapter(
				getActivity(), aList,
				R.layout.language_cell, imageTitle, imageViews) {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
					
						View v = convertView;
						
						if (v == null) {
							// Reuses the inflater passed to onCreateView. Inflating with a null
							// parent means the cell's root layout params are not applied from a
							// parent.
							v = inflater.inflate(R.layout.language_cell, null);
						}

						ImageView img = v
								.findViewById(R.id.language_table_flag);
						// The tag carries the same resource ID the adapter binds to this row.
						// Nothing in this class reads it.
						img.setTag(MainActivity.flags_ids[indexes[position]]);
						
						TextView tv = v.findViewById(R.id.langauge_table_name);
						// Both typefaces are loaded from assets on every getView call. Only one of
						// them is applied.
						Typeface narrowFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_regular.ttf");
						Typeface wideFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-Regular.otf");
						 if (Locale.getDefault().getLanguage().equals("iw")) {
							 tv.setTypeface(narrowFont);
						 }
						 else {
							 tv.setTypeface(wideFont);
						 }

						
						// Passing v as convertView lets SimpleAdapter reuse it and bind the row's
						// data. The typeface set above stays, because binding only changes the
						// text.
						return super.getView(position, v, parent);
					}
		};
		setListAdapter(languagesTable);
				
	    return rootView;
 	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// v is the clicked row. If it were null, a fresh cell would be inflated and its name would
		// be the layout's default text.
		View cell = v;
		
		if (v == null) {
			cell = getActivity().getLayoutInflater().inflate(R.layout.language_cell, null);
		} 
				
		TextView languageName = cell.findViewById(R.id.langauge_table_name);
		ImageView flag = cell.findViewById(R.id.language_table_flag);
		SharedPreferences preferences = getActivity().getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		if (isFrom) {
			// Stores the displayed caption, not its index. RecordingFragment finds the flag later
			// by looking the caption up in R.array.languages.
			editor.putString("from_name", languageName.getText().toString());
		}
		else {
			editor.putString("to_name", languageName.getText().toString());
		}
		// commit() writes synchronously, so the host sees the new value as soon as the callback
		// below runs.
		editor.commit();
		getActivity().getFragmentManager().beginTransaction().remove(LanguageSelectionFragment.this).commit();
		mCallBack.onLnaguageListClicked(getArguments().getBoolean("shouldRecord"));
		super.onListItemClick(l, cell, position, id);
	}
}
