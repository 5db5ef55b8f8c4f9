/*
 * Translates the text passed to newInstance and shows it beside the original. It also offers copy,
 * share, spoken playback and a way back to settings or conversation mode. onCreateView reads the
 * source and target language names from the "default" preferences and maps each, through parallel
 * arrays, to two codes. The short code is used for the translation request and the TextToSpeech
 * locale; the longer code selects the Vocalizer language. It then fetches the translation on a
 * worker thread and waits for it. MainActivity.googleTTS chooses the speech engine, either
 * platform TextToSpeech or a SpeechKit Vocalizer, and both speak the result when the screen opens.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.nuance.nmdp.speechkit.Vocalizer;
import com.prilafen.translateit.R;

import hotchemi.android.rate.AppRate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationFragment extends Fragment implements TextToSpeech.OnInitListener {

	private OnTranslationFragmentClicked mCallBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (OnTranslationFragmentClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnChangeLanguageClicked");
		}
	}

	/**
	 * Implemented by the hosting activity. Each method is called after this fragment has been
	 * removed.
	 */
	public static interface OnTranslationFragmentClicked {
		public void onShowSettingsPressed();
		public void onCoversationModepressed();
	}

	/**
	 * The text travels in the arguments bundle under "text", which onCreateView reads back.
	 */
	public static TranslationFragment newInstance(String text) {
		TranslationFragment frag = new TranslationFragment();
		Bundle args = new Bundle();
		args.putString("text", text);
		frag.setArguments(args);
		return frag;
	}

	String fromShortCode;
	String toShortCode;
	String fromCode;
	String toCode;
	private TextToSpeech tts = null;
	Handler rateDialogShow = new Handler();
	Handler adHandler = new Handler();
	ImageButton repeatVoiceTranslationBtn;
	public final static String kGoogleAPIKey = "YOUR_GOOGLE_API_KEY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		SharedPreferences sp = getActivity().getSharedPreferences("default",Context.MODE_PRIVATE);
		String fromLang = sp.getString("from_name", getString(R.string.english));
		// The name's index in the languages array picks the matching entry in language_code and
		// langauge_short_code, so all three arrays must keep the same order. A name at index 5
		// gives language_code[5] and langauge_short_code[5].
		fromCode = getResources().getStringArray(R.array.language_code)[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(fromLang)];
		fromShortCode = getResources().getStringArray(R.array.langauge_short_code)[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(fromLang)];
		String toLang = sp.getString("to_name", getString(R.string.english));
		toCode = getResources().getStringArray(R.array.language_code)[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(toLang)];
		toShortCode = getResources().getStringArray(R.array.langauge_short_code)[Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(toLang)];
		// zh_HK is sent as zh-TW to both the translation request and the TTS locale.
		if(fromShortCode.equals("zh_HK"))
			fromShortCode = "zh-TW";
		if (toShortCode.equals("zh_HK"))
			toShortCode = "zh-TW";

		String text = getArguments().getString("text");

		ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.fragment_translate, container, false);

		Thread translateThread = new Thread() {
			public void run() {
				// The translate_url preference can override the base URL. The text is URL-encoded,
				// while the language codes are appended as they are.
				String requestURL = sp.getString("translate_url", "https://www.googleapis.com/language/translate/v2") + "?key=" + kGoogleAPIKey + "&q=" + Uri.encode(text) + "&source=" + fromShortCode + "&target=" + toShortCode;


				try {
					URL url = new URL(requestURL);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// Bounded, since onCreateView waits for this thread on the UI thread.
					urlConnection.setConnectTimeout(2000);
					urlConnection.setReadTimeout(2000);
					urlConnection.connect();
					InputStream in = urlConnection.getInputStream();
					// Reads the whole body, adding back the newline that readLine strips from each
					// line.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
					urlConnection.disconnect();
					String response = sb.toString();

					// Expects data.translations[0].translatedText. Any missing key throws
					// JSONException and leaves translationResult unchanged.
					JSONObject json = new JSONObject(response);
					JSONObject jsonData = json.getJSONObject("data");
					final JSONArray jsonArray = jsonData.getJSONArray("translations");
					JSONObject jsonTranslateObj = jsonArray.getJSONObject(0);
					translationResult = jsonTranslateObj.getString("translatedText");


				} catch (MalformedURLException e) {
					// Each failure is only logged, so the fallback after join() takes over.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
		};
		try {
			translateThread.start();
			// join() makes onCreateView wait for the worker, so translationResult is either set or
			// still null before the views are filled.
			translateThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Without a translation, the original text is shown, copied and spoken in its place.
		if(translationResult == null)
			translationResult = text;

		// The Translate API returns HTML-escaped text by default. fromHtml turns entities such as
		// &#39; back into characters.
		translationResult = (Html.fromHtml(translationResult)).toString();


		TextView translated = rootview.findViewById(R.id.translated_text);
		translated.setText(translationResult);
		TextView original = rootview.findViewById(R.id.original_text);
		original.setText(text);


		Typeface mTfRegular;
		Typeface mTfBold;
		// Only Hebrew switches to the other font assets here; unlike SettingsFragment, Arabic is
		// not included.
		if(Locale.getDefault().getLanguage() .equals("iw")) {
			mTfBold = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/alef_bold.ttf");
			mTfRegular = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/alef_regular.ttf");
		}
		else {
			mTfRegular = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/Exo2.0-Regular.otf");
			mTfBold = Typeface.createFromAsset(getActivity().getAssets(),	"fonts/Exo2.0-SemiBold.otf");
		}
		// Reuses the settings screen's tree walk, so both screens follow the same bold/regular
		// rule.
		SettingsFragment.setFont(rootview,mTfRegular,mTfBold);
		
		ImageButton cancelRecordingbutton = rootview.findViewById(R.id.cancel_recording_button);
		cancelRecordingbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		ImageButton showSettingsbutton = rootview.findViewById(R.id.show_settings_button);
		showSettingsbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes this fragment before asking the host to show settings.
				getActivity().getFragmentManager().beginTransaction()
				.remove(TranslationFragment.this).commit();
				mCallBack.onShowSettingsPressed();
			}
		});

		ImageButton copyTranslationButton = rootview.findViewById(R.id.copy_translation);
		copyTranslationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below API 11 the older text-only clipboard is used. Newer versions store a
				// plain-text ClipData.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					((android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setText(translationResult);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("תוצאת תרגום", translationResult);
					clipboard.setPrimaryClip(clip);
				}
				Toast.makeText(getActivity(),
						getResources().getString(R.string.translation_copy),
						Toast.LENGTH_LONG).show();
				FlurryAgent.logEvent("Copy_Translation");
			}
		});
		ImageButton shareTranslationButton = rootview.findViewById(R.id.share_translation);
		shareTranslationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Share_Translation");
				// Offers the translated text, through a chooser, to any app that accepts
				// text/plain.
				Intent shareActionIntent = new Intent(Intent.ACTION_SEND);
				shareActionIntent.setType("text/plain");
				shareActionIntent.putExtra(Intent.EXTRA_TEXT,translationResult);
				Intent shareIntent = Intent.createChooser(shareActionIntent, getResources().getString(R.string.share_with));
				startActivity(shareIntent);
			}
		});

		repeatVoiceTranslationBtn = rootview.findViewById(R.id.repeat_voice_translation);
		repeatVoiceTranslationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button shows its pressed image and stays disabled until speech ends.
				// onSpeakDone restores it for TextToSpeech, and onSpeakingDone restores it for the
				// Vocalizer.
				repeatVoiceTranslationBtn.setImageDrawable(getResources().getDrawable(R.drawable.translatio_play_pressed));
				repeatVoiceTranslationBtn.setEnabled(false);
				FlurryAgent.logEvent("Repeat_Translation");
				if(MainActivity.googleTTS) {
					HashMap<String, String> speechParams = new HashMap<String, String>();
					// The utterance id is what makes the engine report completion for this
					// utterance, which in turn triggers onSpeakDone.
					speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
					// tts is null when the engine failed to start.
					if(tts != null)
						tts.speak(translationResult,
								TextToSpeech.QUEUE_FLUSH, speechParams);
				}
				else {
					translationVocalizer.speakString(translationResult, getActivity().getApplicationContext());
				}
			}
		});

		ImageButton coversationModeButton = rootview.findViewById(R.id.coversation_mode);
		coversationModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Coversation_Mode");
				// Removes this fragment, shows a short hint, then hands control to the host.
				getActivity().getFragmentManager().beginTransaction()
				.remove(TranslationFragment.this).commit();
				Toast.makeText(getActivity(),
						getResources().getString(R.string.conversation_mode),
						Toast.LENGTH_SHORT).show();
				mCallBack.onCoversationModepressed();
			}
		});

		// TextToSpeech starts asynchronously, so speaking begins only in onInit once the engine
		// reports its status.
		if(MainActivity.googleTTS) {
			tts = new TextToSpeech(getActivity(), this);	
		}
		else {
			ImageView nuanceLogoImage = rootview.findViewById(R.id.nuance_logo);
			nuanceLogoImage.setVisibility(View.VISIBLE);

			// The SpeechKit session is held statically in MainActivity and is created and
			// connected only once, then reused on later views.
			if(MainActivity._speechKit == null) {
				MainActivity._speechKit = SpeechKit.initialize(getActivity().getApplication().getApplicationContext(), "YOUR_SPEECHKIT_APP_ID", "ayq.nmdp.nuancemobility.net", 443, false, MainActivity.SpeechKitApplicationKey);

				// Connect to the SpeechKit server.
				MainActivity._speechKit.connect();
			}


			// A new Vocalizer is built for the target language each time the view is created. Its
			// completion callback posts the button reset to the UI thread.
			translationVocalizer = MainActivity._speechKit.createVocalizerWithLanguage(toCode, new Vocalizer.Listener() {
				@Override public void onSpeakingBegin(Vocalizer vocalizer, String utterance, Object context) {}
				@Override public void onSpeakingDone(Vocalizer vocalizer, String utterance, SpeechError error, Object context) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							repeatVoiceTranslationBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.translation_play));
							repeatVoiceTranslationBtn.setEnabled(true);
						}
					});
				}
			}, null);
			// Speaks the result right away. If speakString throws, the button is restored here,
			// because the completion callback is what would otherwise re-enable it.
			try {
				repeatVoiceTranslationBtn.setImageDrawable(getResources().getDrawable(R.drawable.translatio_play_pressed));
				repeatVoiceTranslationBtn.setEnabled(false);

				translationVocalizer.speakString(translationResult, getActivity().getApplicationContext());

			}
			catch(Exception e) {
				repeatVoiceTranslationBtn.setImageDrawable(getResources().getDrawable(R.drawable.translation_play));
				repeatVoiceTranslationBtn.setEnabled(true);
			}
		}


		// After 4000 ms the rating library decides whether to show its prompt. onPause removes
		// this callback if the fragment pauses first.
		rateDialogShow.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Show a dialog if meets conditions
				AppRate.showRateDialogIfMeetsConditions(getActivity());

			}
		}, 4000);


		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels pending callbacks and stops speech so nothing runs against a paused fragment.
		// The speech engines are kept for the repeat button and released in onDestroy.
		rateDialogShow.removeCallbacksAndMessages(null);
		if(MainActivity._speechKit != null && translationVocalizer != null) {
			translationVocalizer.cancel();
		}
		if(tts != null) {
			tts.stop();
		}
		adHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the speech engines that onPause keeps. After shutdown() the TTS instance cannot
		// speak again.
		translationVocalizer = null;
		if(tts != null)
			tts.shutdown();
	}

	/**
	 * Written by the worker thread and read after join(). It holds the original text when
	 * translation fails and is HTML-decoded before display.
	 */
	String translationResult = null;
	/**
	 * Set only on the Vocalizer path. onPause cancels it and onDestroy drops it.
	 */
	public Vocalizer translationVocalizer = null;



	/**
	 * Runs once the TextToSpeech engine created in onCreateView is ready. Only an exact
	 * LANG_AVAILABLE result for the target short code configures the engine and starts speech. Any
	 * other result shows a toast and leaves the engine idle.
	 */
	@Override
	public void onInit(int status) {

		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			// Note that a language may not be available, and the result will
			// indicate this.
			if (tts.isLanguageAvailable(new Locale(toShortCode)) == TextToSpeech.LANG_AVAILABLE) {
				// Rate and pitch are set slightly below the normal value of 1.0.
				tts.setSpeechRate(0.8f);
				tts.setPitch(0.9f);
				tts.setLanguage(new Locale(toShortCode));
				// API 15 and later use UtteranceProgressListener, and older versions use the
				// completion listener. Both route to onSpeakDone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

						@Override
						public void onStart(String utteranceId) {

						}

						@Override
						public void onError(String utteranceId) {

						}

						@Override
						public void onDone(String utteranceId) {
							onSpeakDone();
						}
					});
				} else {
					tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

						@Override
						public void onUtteranceCompleted(String utteranceId) {
							onSpeakDone();

						}
					});
				}

				HashMap<String, String> speechParams = new HashMap<String, String>();
				speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
				// Disables the repeat button for the first playback, the same way a tap does.
				repeatVoiceTranslationBtn.setImageDrawable(getResources().getDrawable(R.drawable.translatio_play_pressed));
				repeatVoiceTranslationBtn.setEnabled(false);
				tts.speak(translationResult,
						TextToSpeech.QUEUE_FLUSH, speechParams);

			} else {
				Toast.makeText(getActivity(),
						"language not supported",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Nulling tts makes onPause, onDestroy and the repeat button skip it.
			tts = null;
			Toast.makeText(getActivity(),
					"Failed to initialize TTS engine.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called from the speech engine's callback, so the button reset is posted to the UI thread
	 * before it touches the view.
	 */
	public void onSpeakDone() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				repeatVoiceTranslationBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.translation_play));
				repeatVoiceTranslationBtn.setEnabled(true);

			}
		});

	}

}
