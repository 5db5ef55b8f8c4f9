/*
 * Drives the recording screen. It starts a frame animation on the recording image, shows the
 * source and target flags saved in the "default" preferences, and forwards each press to the host
 * through OnRecordingScreenPressed. Tapping the animated image finishes recording and the cancel
 * button cancels it. The flags request a language change, with true for the source flag and false
 * for the target flag, and the switch button swaps the languages. The animation is stopped in
 * onPause and started again only from onCreateView.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.prilafen.translateit.R;

import java.util.Arrays;

public class RecordingFragment extends Fragment {

	/**
	 * The host activity must implement this. onAttach casts to it and rethrows ClassCastException
	 * otherwise.
	 */
	public interface OnRecordingScreenPressed {
		 public void onFinnishRecordingPressed();
		 public void onCancelRecordingPressed();
		 public void onChangeLanguageCliked(boolean isFrom);
		 public void onSwitcLnaguagesClicked();
	}
	OnRecordingScreenPressed mCallBack;
	/**
	 * Kept as a field so onPause can stop the same animation that onCreateView started.
	 */
	AnimationDrawable frameAnimation;
	
		
	// Container Activity must implement this interface
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (OnRecordingScreenPressed) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recording, container, false);

		ImageView mImageAnimation = rootView.findViewById(R.id.recording_image_animation);
		// The image's drawable in fragment_recording must be an AnimationDrawable, or this cast
		// throws.
		frameAnimation = (AnimationDrawable) mImageAnimation.getDrawable();
		// Posting defers start() to the view's message queue, so it runs after onCreateView
		// returns and the view is attached.
		mImageAnimation.post(new Runnable() {
            @Override
            public void run() {
            	frameAnimation.start();
            }
        });
       
       mImageAnimation.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
        	   	mCallBack.onFinnishRecordingPressed();
           }

       });

       ImageButton cancelRecordingBtn = rootView.findViewById(R.id.cancel_recording_button);
       cancelRecordingBtn.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
        	   	mCallBack.onCancelRecordingPressed();
           }

       });

		SharedPreferences preferences = getActivity().getSharedPreferences("default", Context.MODE_PRIVATE);

		ImageButton fromFlag = rootView.findViewById(R.id.from_flag);
		ImageButton toFlag = rootView.findViewById(R.id.to_flag);

		String[] fromLanguages = getResources().getStringArray(R.array.languages);
		// MainActivity.onCreate drops a saved caption that the current R.array.languages lacks, so
		// indexOf finds it. With nothing saved, the English string is used.
		int fromPos = Arrays.asList(fromLanguages).indexOf(preferences.getString("from_name", getString(R.string.english)));
		// Uses the caption's index in the unsorted array, the same pairing
		// LanguageSelectionFragment uses for captions[k] and flags_ids[k]. An index of -1 would
		// throw here.
		fromFlag.setImageResource(MainActivity.flags_ids[fromPos]);

		String[] toLanguages = getResources().getStringArray(R.array.languages);
		int toPos = Arrays.asList(toLanguages).indexOf(preferences.getString("to_name", getString(R.string.english)));
		toFlag.setImageResource(MainActivity.flags_ids[toPos]);

		fromFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true marks the source language, matching the "isFrom" argument of
				// LanguageSelectionFragment.
				mCallBack.onChangeLanguageCliked(true);
			}
		});

		toFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onChangeLanguageCliked(false);
			}
		});

		ImageButton switchLanguageButton = rootView.findViewById(R.id.switch_lang_btn);
		switchLanguageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.onSwitcLnaguagesClicked();
			}
		});

        return rootView;

 	}

	@Override
	public void onPause(){
		super.onPause();
		// Stops the frame loop while the screen is not in the foreground.
		frameAnimation.stop();
	}
}
