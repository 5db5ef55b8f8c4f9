/*
 * Shows the settings screen: it applies locale-dependent fonts to the text views, displays the
 * stored source and target languages with their flags, and turns taps into preference writes or
 * calls to the host activity. Language names live in the "default" shared preferences under
 * from_name and to_name. A name's position in the languages string array selects its flag in the
 * parallel MainActivity.flags_ids. The language rows and the info button remove this fragment and
 * then notify the host through OnChangeLanguageClicked. The shut-down button asks for confirmation
 * before stopping the floating service.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.prilafen.translateit.R;

import java.util.Arrays;
import java.util.Locale;

public class SettingsFragment extends Fragment {

	private OnChangeLanguageClicked mCallBack;

	/**
	 * Implemented by the hosting activity. fromLang is true for the source-language row and false
	 * for the target row.
	 */
	public static interface OnChangeLanguageClicked {
		public void onChangedLanguageClicked(boolean fromLang);
		public void onShowInfoClicked();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host does not implement the callback, so the click
			// handlers below can call mCallBack directly.
			mCallBack = (OnChangeLanguageClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnChangeLanguageClicked");
		}
	}

	/**
	 * Walks the view tree recursively. Because && binds tighter than ||, the test reads as "a
	 * TextView that is not one of the two title views, or any Button". A view that is already bold
	 * gets boldFont and every other match gets regularFont. The title views are neither restyled
	 * nor descended into, so they keep the face set in onCreateView.
	 */
	public static void setFont(ViewGroup group, Typeface regularFont,Typeface boldFont) {
		int count = group.getChildCount();
		View v;
		for(int i = 0; i < count; i++) {
			v = group.getChildAt(i);
			if(v instanceof TextView && (v.getId() != R.id.double_click_to_translate && v.getId() != R.id.double_click_to_translate_shadow) || v instanceof Button) {
				TextView t=(TextView)v;
				if(t.getTypeface()!=null && t.getTypeface().getStyle()==Typeface.BOLD){
					t.setTypeface(boldFont);
				} else{
					t.setTypeface(regularFont);
				}
			} else if(v instanceof ViewGroup)
				setFont((ViewGroup)v,regularFont,boldFont);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String fromLang;
		String toLang;


		ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);

		TextView titleTv = rootview.findViewById(R.id.double_click_to_translate);
		TextView titleTvShadow = rootview.findViewById(R.id.double_click_to_translate_shadow);
		Typeface mTfRegular;
		Typeface mTfBold;
		// Hebrew ("iw") and Arabic locales get one set of font assets plus their own title face.
		// Every other locale gets a different set.
		if(Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ar")) {
			mTfBold = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/alef_bold.ttf");
			mTfRegular = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/alef_regular.ttf");
			Typeface mTf = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/ganclm_bold-webfont.ttf");
			titleTv.setTypeface(mTf);
			titleTvShadow.setTypeface(mTf);
		}
		else {
			mTfRegular = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/Exo2.0-Regular.otf");
			mTfBold = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/Exo2.0-SemiBold.otf");
			Typeface mTfTitle = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/Exo2.0-ExtraBoldItalic.otf");
			titleTv.setTypeface(mTfTitle);
			titleTvShadow.setTypeface(mTfTitle);
		}

		// Runs after the title faces are set. Because setFont skips the title ids, the titles keep
		// their special face.
		setFont(rootview,mTfRegular,mTfBold);

		final TextView fromLanguageTv  = rootview.findViewById(R.id.from_language);
		final ImageView fromImg = rootview.findViewById(R.id.from_flag);
		final TextView toLanguageTv  = rootview.findViewById(R.id.to_language);
		final ImageView toImg = rootview.findViewById(R.id.to_flag);


		// This is the same preference file TranslationFragment reads, so changes made here apply
		// to the next translation.
		final SharedPreferences sp = getActivity().getSharedPreferences("default",Context.MODE_PRIVATE);

		fromLang = sp.getString("from_name", getString(R.string.english));
		fromLanguageTv.setText(fromLang);
		// The stored name's index in the languages array picks the flag: a name at index 3 shows
		// flags_ids[3]. The stored name must therefore match an array entry exactly. English is
		// used when nothing is stored.
		fromImg.setImageResource(MainActivity.flags_ids[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(fromLang)]);
		toLang = sp.getString("to_name", getString(R.string.english));

		toLanguageTv.setText(toLang);
		toImg.setImageResource(MainActivity.flags_ids[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(toLang)]);

		LinearLayout changeLangLinearLayout  = rootview.findViewById(R.id.from_langauge_layout);

		changeLangLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes this fragment before notifying the host. true marks the source-language
				// row.
				getActivity().getFragmentManager().beginTransaction()
				.remove(SettingsFragment.this).commit();
				mCallBack.onChangedLanguageClicked(true);
			}
		});

		LinearLayout changeToLangLinearLayout  = rootview.findViewById(R.id.to_langauge_layout);
		changeToLangLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().beginTransaction()
				.remove(SettingsFragment.this).commit();
				// false marks the target-language row.
				mCallBack.onChangedLanguageClicked(false);
			}
		});

		ImageButton switchLangButton = rootview.findViewById(R.id.switc_langauge);

		switchLangButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the two names. With from English and to French, it saves from French and
				// to English. The values are reread after commit() so that the labels and flags
				// show the swapped pair.
				String from = sp.getString("to_name", getString(R.string.english));
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("to_name", sp.getString("from_name", getString(R.string.english)));
				editor.putString("from_name", from);
				editor.commit();
				String newFrom = sp.getString("from_name", getString(R.string.english));
				String newTo = sp.getString("to_name", getString(R.string.english));
				fromLanguageTv.setText(newFrom);
				toLanguageTv.setText(newTo);
				fromImg.setImageResource(MainActivity.flags_ids[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(newFrom)]);
				toImg.setImageResource(MainActivity.flags_ids[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(newTo)]);

			}
		});

		ImageButton infoButton = rootview.findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().beginTransaction()
				.remove(SettingsFragment.this).commit();
				mCallBack.onShowInfoClicked();
			}
		});

		ImageButton cancelSettingsButton = rootview.findViewById(R.id.cancel_settings_button);
		cancelSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the activity without writing anything, since every change on this screen
				// is saved when it is made.
				getActivity().finish();
			}
		});

		ImageButton shutDownButton = rootview.findViewById(R.id.turn_off_app);
		shutDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_shutdown_headline).setMessage(R.string.app_shutdown_body).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.shut_down, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button persists shut_down = true, stops
						// FloatingViewService, logs the event and finishes the activity. The
						// negative button only dismisses the dialog.
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("shut_down", true);
						editor.commit();
						getActivity().stopService(new Intent(getActivity(),FloatingViewService.class));
						FlurryAgent.logEvent("App_Terminated");
						getActivity().finish();
					}
				})
				.show();
			}
		});

		return rootview;
	}

}
