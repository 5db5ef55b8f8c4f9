/*
 * Runs the translator's one screen. It swaps fragments in R.id.root_layout as the settings,
 * language, recording, translation and info fragments call back, and hands a spoken phrase, as
 * text, to TranslationFragment. record() is the hub. It checks the microphone permission, reads
 * the "from_name" and "to_name" captions from the "default" preferences, and starts one of three
 * recognizers: the platform SpeechRecognizer, the system recognition activity (whose answer
 * arrives in onActivityResult), or a SpeechKit recognizer. Recording can start from a broadcast, a
 * launch intent, a fragment button or a language swap, and another broadcast finishes the
 * activity. Static SpeechKit objects are shared with the static textToSpeach and released in
 * onDestroy, and two Handlers order the delayed fragment swaps.
 */
package com.prilafen.doubleclicktranslator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nuance.nmdp.speechkit.Prompt;
import com.nuance.nmdp.speechkit.Recognition;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.nuance.nmdp.speechkit.Vocalizer;
import com.prilafen.translateit.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/**
 * Each fragment callback this class implements ends by replacing the fragment in root_layout, and
 * some also start or stop recording.
 */
public class MainActivity extends FragmentActivity implements SettingsFragment.OnChangeLanguageClicked, LanguageSelectionFragment.OnLanguageListClicked, TranslationFragment.OnTranslationFragmentClicked, RecordingFragment.OnRecordingScreenPressed, InfoFragment.OnInfoFragmentClicked{

	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Fixed id, so each call to showRecordNotification replaces the previous recording
	 * notification instead of stacking a new one.
	 */
	final int RECORD_NOTIFICATION_ID = 3;
	private AdView mAdView;
	/**
	 * Selects the platform recognition path in record() when true and the SpeechKit path when
	 * false; nothing in this class assigns it.
	 */
	private boolean googleRecognition = true;
	public static String TAG = "DoubleClickTranslator";
	/**
	 * Matched in onActivityResult, so it must stay different from SHOW_AUTOSTART_NOTE_REQUEST
	 * (1234).
	 */
	private int VOICE_RECOGNITION_REQUEST_CODE = 0;
	/**
	 * Used both as the PleaseWaitFragment interval and as the delay before record() on quick
	 * launch, which keeps the two in step at 2500 ms.
	 */
	final int PRE_RECORDING_INTERVAL = 2500;
	/**
	 * Kept as fields so onDestroy can unregister the same receiver objects.
	 */
	private BroadcastReceiver killReciever, recordReciver;
	/**
	 * A single instance, so the SpeechKit error handler removes the very object it refers to.
	 */
	private LoadingFragment loadingFragment = new LoadingFragment();
	/**
	 * Name of the preferences file that holds the language captions and the first_run, shut_down,
	 * popups and camera_alert_shown flags; textToSpeach opens it through a plain Context.
	 */
	public static final String SHARED = "default";
	public static final String CHANNEL_ID_HIGH = "bipit_channel_id_high";
	/**
	 * Assigned only on the SpeechKit path of record().
	 */
	private RecordingFragment recordingFragment;
	/**
	 * Set to true just before a quick-launch recording and to false when recognition ends with the
	 * screen off and the activity finishes.
	 */
	static boolean showAd = true;
	/**
	 * Created lazily by getSpeechRecognizer. It is set back to null after a busy error and in
	 * onDestroy, so the next call builds a fresh recognizer.
	 */
	public SpeechRecognizer recognizer;
	NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A banner ad request is sent on every creation of the activity.
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The rating prompt becomes due after 3 days from install and 10 launches and reminds
		// again after 2 days; monitor() records this launch toward those counts.
		AppRate.with(this)
				.setInstallDays(3)
				.setLaunchTimes(10)
				.setRemindInterval(2)
				.setShowLaterButton(true)
				.setDebug(false)
				.setCancelable(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
					@Override
					public void onClickButton(int which) {
						// The event is logged only for the rate button.
						if(which == DialogInterface.BUTTON_POSITIVE)
							FlurryAgent.logEvent("App Rated");
					}

				}).monitor();

		// Fetched before anything can call record(), because showRecordNotification and every
		// cancelAll call read this field.
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		createNotificationChannel();

		// sp must be set here because onResume, onPostResume, record and onDestroy all read it,
		// and they run only after onCreate.
		sp = this.getSharedPreferences(SHARED, MODE_PRIVATE);
		//Register for force kill recorder
		IntentFilter killFilter = new IntentFilter();
		// The receiver is registered as not exported, so on platforms that honour that flag only
		// broadcasts from this app reach it.
		killFilter.addAction("com.prilafen.doubleclicktranslator.kill");
		killReciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Finishing leads to onDestroy, which unregisters both receivers.
				finish();
			}
		};
		ContextCompat.registerReceiver(this, killReciever, killFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		//Register for remote record start
		IntentFilter recordFilter = new IntentFilter();
		recordFilter.addAction("com.prilafen.doubleclicktranslator.record");
		recordReciver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Receivers registered without a Handler run on the main thread, so record() can
				// touch fragments directly.
				record();
			}
		};
		ContextCompat.registerReceiver(this, recordReciver, recordFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// These flags let the window appear over the lock screen and wake the display, so a
		// recording started from a broadcast or notification is visible at once.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		//Reset the shut_down flag on every start.
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED, MODE_PRIVATE);
		// commit() writes synchronously, so onResume, which starts FloatingViewService only while
		// shut_down is false, already sees the reset value.
		if(sharedPreferences.getBoolean("shut_down", false))
			sharedPreferences.edit().putBoolean("shut_down", false).commit();
		// A saved caption that R.array.languages no longer holds, as after a change of the device
		// language, is dropped, so it is chosen again below or read as the english string.
		ArrayList<String> languageNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.languages)));
		// An absent key reads as R.string.english. That caption is kept when the array holds it,
		// and removing an absent key changes nothing.
		for (String key : new String[] {"from_name", "to_name"}) {
			if (!languageNames.contains(sharedPreferences.getString(key, getString(R.string.english))))
				sharedPreferences.edit().remove(key).commit();
		}
		//Select language base on device language
		if(sharedPreferences.getString("from_name", null) == null) {
			// R.array.languages and langauge_short_code are read as parallel arrays. If
			// shortCodes[3] equals the device language, from_name becomes languages[3]. The loop
			// has no break, so the last match wins, and with no match from_name stays unset and
			// reads as english later.
			String[] shortCodes = getResources().getStringArray(R.array.langauge_short_code);
			for (int i = 0; i < shortCodes.length; i++) {
				if (shortCodes[i].equals(Locale.getDefault().getLanguage())) {
					Editor edit = sharedPreferences.edit();
					edit.putString("from_name", getResources().getStringArray(R.array.languages)[i]);
					edit.commit();
				}
			}
		}

		// The settings screen is the starting fragment on every creation, replacing whatever the
		// restored fragment manager held.
		getFragmentManager().beginTransaction().replace(R.id.root_layout,
				new SettingsFragment()).commit();

		// The runtime request exists only from API 23, and its answer comes to
		// onRequestPermissionsResult with code 1.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(MainActivity.this, INITIAL_PERMISSIONS))
			requestPermissions(INITIAL_PERMISSIONS, INITIAL_PERMISSION_REQUEST_CODE);
	}


	/**
	 * Instance initializers run before onCreate, so these fields are already set when onCreate
	 * reads them even though they are declared after it.
	 */
	final String[] INITIAL_PERMISSIONS = { Manifest.permission.RECORD_AUDIO};
	final int INITIAL_PERMISSION_REQUEST_CODE = 1;
	SharedPreferences sp;
	/**
	 * Both dialogs are kept so onResume builds each one at most once per activity instance. After
	 * a return from settings the field is still set, so the dialog is not shown again even if the
	 * permission is still missing.
	 */
	AlertDialog overlayDialog;
	AlertDialog xiaomiDialog;
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case INITIAL_PERMISSION_REQUEST_CODE:
				// first_run true stops onPostResume from recording on a launcher start for this
				// instance; onDestroy writes false, so later launcher starts record at once.
				sp.edit().putBoolean("first_run", true).commit();
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(MainActivity.this, R.string.no_permission_toast, Toast.LENGTH_LONG).show();
						break;
					}
				}
				break;
		}
	}
	/**
	 * Returns true when context or the list is null and false as soon as any permission is not
	 * granted.
	 */
	private static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Channels exist only from API 26; earlier platforms post notifications without one.
	 */
	private void createNotificationChannel(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID_HIGH, name, importance);

			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry sessions follow onStart and onStop, so a session spans the time the activity is
		// visible.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// setIntent makes onPostResume read the extras of this new intent; without it getIntent
		// would still return the first launch intent.
		setIntent(newIntent);
		super.onNewIntent(newIntent);
	}

	@Override
	protected void onPostResume() {
		// Launch-intent handling runs here, after the activity is fully resumed, so fragment
		// transactions and startActivityForResult are allowed.
		super.onPostResume();

		if (getIntent().getExtras() != null) {
			if (getIntent().getBooleanExtra("quickLaunch", false)) {
				//Quick translate
				getIntent().putExtra("quickLaunch", false);
				// The wait screen is added on top of the settings fragment rather than replacing
				// it; record() later replaces the whole container.
				Fragment fragment = PleaseWaitFragment.newInstance(PRE_RECORDING_INTERVAL);
				getFragmentManager().beginTransaction().add(R.id.root_layout, fragment).commit();
				recordHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showAd = true;
						record();
					}
				}, PRE_RECORDING_INTERVAL);
			} else if (getIntent().getBooleanExtra("fromNotification", false)) {
				//Notification pressed - start recording.
				getIntent().putExtra("fromNotification", false);
				// The flag is cleared first for the same reason as quickLaunch, then recording
				// starts without delay.
				record();
			}
		}
		Intent launchIntent = getIntent();

		Set<String> categories = launchIntent.getCategories();
		// True only for the launcher's ACTION_MAIN intent with CATEGORY_LAUNCHER, such as a tap on
		// the app icon.
		boolean forceQuickTranslate = Intent.ACTION_MAIN.equals(launchIntent.getAction()) &&
				categories != null &&
				categories.contains(Intent.CATEGORY_LAUNCHER);

		// first_run defaults to true, so the very first start, with no key saved, never records on
		// its own. The intent is then replaced by an empty one so a later onPostResume of this
		// instance, such as after the recognition activity returns, does not record again.
		if(forceQuickTranslate && !sp.getBoolean("first_run", true)) {
			record();
			setIntent(new Intent());
		}

	}

	/**
	 * Starts one recognition. With RECORD_AUDIO missing, only the settings dialog is shown and
	 * nothing else happens.
	 */
	private void record() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			showMissingPermissionDialog(this, getString(R.string.action_recognize_speech));
			return;
		}
		if (googleRecognition) {
			ArrayList<String> languageArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.languages)));
			// The saved caption is turned into a position in R.array.languages, and that same
			// position is used in langauge_short_code. If "from_name" is languages[5],
			// EXTRA_LANGUAGE is shortCodes[5].
			int fromIndex = languageArray.indexOf(sp.getString("from_name", this.getString(R.string.english)));
			int toIndex = languageArray.indexOf(sp.getString("to_name", this.getString(R.string.english)));

			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getResources()
					.getStringArray(R.array.langauge_short_code)[fromIndex]);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

			// At most one match is asked for; every result handler reads only element 0.
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

			// The prompt reads as the from_language text, the source caption, the to_language text
			// and the target caption, joined by spaces.
			String prompt = getResources().getString(R.string.from_language) + " "
					+ getResources().getStringArray(R.array.languages)[fromIndex] + " "
					+ getResources().getString(R.string.to_language) + " "
					+ getResources().getStringArray(R.array.languages)[toIndex];
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
				try {
					KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && myKM.isKeyguardSecure()) {
						// On a secure lock screen the screen is kept on while recognition runs
						// over the keyguard.
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					// API 26 and later always use the in-app recognizer, API 23 to 25 use it only
					// with a secure lock, and everything else uses the system activity plus a
					// notification. On API 24 without a secure lock, for example, the else branch
					// runs.
					if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && myKM.isKeyguardSecure())
							|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						//On secure lock screens and newer devices the in-app recognizer is used.
						getFragmentManager().beginTransaction().replace(R.id.root_layout, new RecordingFragment()).commit();
						// The recording screen is committed before listening starts. Results and
						// errors arrive in the listener set up in getSpeechRecognizer.
						getSpeechRecognizer().startListening( intent );
					} else {
						// showRecordNotification is reached only below API 26. Its notification is
						// cancelled after 7000 ms, or sooner by onActivityResult, which also drops
						// this delayed cancel.
						showRecordNotification(prompt);
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								notificationManager.cancelAll();
							}
						}, 7000);
						// The answer arrives in onActivityResult with request code 0.
						startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
					}

				} catch (ActivityNotFoundException a) {
					// Only startActivityForResult can throw ActivityNotFoundException in this
					// block, so this toast covers devices with no recognition activity.
					Toast t = Toast.makeText(this,
							"No Speech recognition app available, sorry", Toast.LENGTH_LONG);
					t.show();
				}
		} else {
			recordingFragment = new RecordingFragment();
			getFragmentManager().beginTransaction().replace(R.id.root_layout, recordingFragment).commit();

			// SpeechKit is a static object shared with textToSpeach, so whichever runs first
			// initializes it and the other reuses it.
			if (_speechKit == null) {
					_speechKit = SpeechKit.initialize(getApplication().getApplicationContext(),
							SpeechKitAppId, SpeechKitHost, SpeechKitPort, SpeechKitSsl,
							SpeechKitApplicationKey);
			}
			_speechKit.connect();

			//Set up tones
			Prompt beep = _speechKit.defineAudioPrompt(R.raw.beep_new);
			// The beep is set as the first default prompt and the other three are left null.
			_speechKit.setDefaultRecognizerPrompts(beep, null, null, null);

			try {
				// Any earlier recognizer is cancelled first. A null _recognizer throws here, and
				// the exception is ignored.
				_recognizer.cancel();
			} catch (Exception e) {
			}


			try {
				ArrayList<String> languages = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.languages)));
				SharedPreferences settings = this.getSharedPreferences(
						MainActivity.SHARED, MODE_PRIVATE);
				// This path takes the code from R.array.language_code, not from
				// langauge_short_code as the platform path does, using the same caption index.
				int fromIndex = languages.indexOf(settings.getString("from_name",  getString(R.string.english)));
				String language = this.getResources().getStringArray(R.array.language_code)[fromIndex];

				// Results and errors go to recognizerListener, with recordHandler passed as the
				// handler for its callbacks. Any exception while creating or starting the
				// recognizer is only printed.
				_recognizer = _speechKit.createRecognizer("dictation" , 1, language, recognizerListener, recordHandler);
				_recognizer.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Read Only Variables
	public static final String SpeechKitAppId = "YOUR_SPEECHKIT_APP_ID";
	private static final boolean SpeechKitSsl = false;
	private static final int SpeechKitPort = 443;
	private static final String SpeechKitHost = "ayq.nmdp.nuancemobility.net";
	/**
	 * Static so that record(), textToSpeach and onDestroy share one SpeechKit, recognizer and
	 * vocalizer; onDestroy releases each one and sets it to null.
	 */
	public static SpeechKit _speechKit;
	public static Recognizer _recognizer;
	public static Vocalizer _vocalizer;

	/**
	 * 1800 ms below KitKat and 800 ms on KitKat and later, fixed when the class is initialized.
	 */
	public static final int DEFAULT_INTERVAL = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? 1800 : 800;
	/**
	 * Created along with the activity on the main thread, so its posts run there; onActivityResult
	 * clears every callback queued on it.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Static, so it outlives one activity instance. It carries the quick-launch delay and the
	 * SpeechKit recognizer callbacks.
	 */
	static Handler recordHandler = new Handler();

	/**
	 * Receives SpeechKit recognition results and errors for the recognizer started in record().
	 */
	private Recognizer.Listener recognizerListener = new Recognizer.Listener() {

		@Override
		public void onResults(Recognizer recognizer, Recognition results) {
			// All result texts are collected, but only texts.get(0) goes to the translation
			// screen.
			ArrayList<String> texts = new ArrayList<String>();
			for (int i = 0; i < results.getResultCount(); i++) {
				Log.d("RecofnizerListener", "onResults " + results.getResult(i).getText());
				texts.add(results.getResult(i).getText());
			}
			getFragmentManager().beginTransaction()
					.replace(R.id.root_layout, TranslationFragment.newInstance(texts.get(0))).commit();
		}

		@Override
		public void onError(Recognizer recognizer, SpeechError error) {
			// Error code 5: just drop the loading screen.
			if (error.getErrorCode() == 5) {
				try {
					getFragmentManager().beginTransaction().remove(loadingFragment).commit();
				} catch (Exception e) {
				}
				return;
			}
			String defaultMessage = getResources().getString(R.string.translation_error);
			// The SpeechKit suggestion is preferred; translation_error is used only when it is
			// null.
			final String message = error.getSuggestion() != null ? error.getSuggestion() : defaultMessage;
			// The message fragment replaces the screen and is then spoken by textToSpeach with a
			// listener that removes it afterwards.
			final MessageFragment messageFragment = MessageFragment.newInstance(message, null, false, false);
			Log.d("error", error.getErrorCode() + " " + error.getErrorDetail() + " " + error.getSuggestion());
			try {
				getFragmentManager().beginTransaction().remove(loadingFragment).commit();
				getFragmentManager().beginTransaction().replace(R.id.root_layout, messageFragment).commit();
				// Speak the message, then remove it from the screen.
				textToSpeach(message, getApplicationContext(), new Vocalizer.Listener() {

					@Override
					public void onSpeakingBegin(Vocalizer vocalizer, String text, Object context) {
					}

					@Override
					public void onSpeakingDone(Vocalizer vocalizer, String text, SpeechError speechError,
											   Object context) {
						// After a speech error the message stays for MESSAGE_REMOVE_INTERVAL so it
						// can still be read; after a successful reading it is removed at once.
						if (speechError != null) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									getFragmentManager().beginTransaction().remove(messageFragment).commit();
								}
							}, MessageFragment.MESSAGE_REMOVE_INTERVAL);
						} else {
							getFragmentManager().beginTransaction().remove(messageFragment).commit();
						}
					}
				}, null, null);
			} catch (Exception e) {
			}
		}

		@Override
		public void onRecordingBegin(Recognizer recognizer) {
		}

		@Override
		public void onRecordingDone(Recognizer recognizer) {
		}
	};

	/**
	 * Builds the platform recognizer only once and reuses it until it is set back to null.
	 */
	private SpeechRecognizer getSpeechRecognizer() {
		if(recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(this);
			recognizer.setRecognitionListener(new RecognitionListener() {
				Handler errorHandler = new Handler();

				@Override
				public void onResults(Bundle results) {
					// With EXTRA_MAX_RESULTS set to 1, the first entry is the only match used.
					final ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

					// The translation screen appears 500 ms after the results arrive.
					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							getFragmentManager().beginTransaction()
									.replace(R.id.root_layout, TranslationFragment.newInstance(data.get(0))).commit();
						}
					}, 500);
				}

				// Errors are debounced: pending posts are removed and a new one is queued for 300
				// ms later. If two errors come within 300 ms, only the second one is handled.
				public void onError(final int errorCode) {
					errorHandler.removeCallbacksAndMessages(null);
					errorHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PowerManager myPM = ((PowerManager) getSystemService(POWER_SERVICE));
							// With the screen off, the activity simply finishes and showAd is
							// cleared instead of showing a message.
							if (!myPM.isScreenOn()) {
								showAd = false;
								finish();
							} else {
								String errorMessageString;
								// Audio, client, no-match and speech-timeout errors give
								// error_no_speech. Busy gives error_service, and all other codes
								// give error_recognizer.
								switch (errorCode) {
									case SpeechRecognizer.ERROR_AUDIO:
										errorMessageString = getString(R.string.error_no_speech);
										break;
									case SpeechRecognizer.ERROR_CLIENT:
										errorMessageString = getString(R.string.error_no_speech);
										break;
									case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
										errorMessageString = getString(R.string.error_recognizer);
										break;
									case SpeechRecognizer.ERROR_NETWORK:
										errorMessageString = getString(R.string.error_recognizer);
										break;
									case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
										errorMessageString = getString(R.string.error_recognizer);
										break;
									case SpeechRecognizer.ERROR_NO_MATCH:
										errorMessageString = getString(R.string.error_no_speech);
										break;
									case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
										// The busy recognizer is destroyed and dropped so the next
										// getSpeechRecognizer call creates a new one.
										recognizer.destroy();
										recognizer = null;
										errorMessageString = getString(R.string.error_service);
										break;
									case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
										errorMessageString = getString(R.string.error_no_speech);
										break;
									case SpeechRecognizer.ERROR_SERVER:
										errorMessageString = getString(R.string.error_recognizer);
										break;
									default:
										errorMessageString = getString(R.string.error_recognizer);
										break;
								}

								// The message shows 500 ms later, 800 ms after the error in all.
								// The settings screen returns after MESSAGE_REMOVE_INTERVAL, and
								// any exception from these commits is ignored.
								uiHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											getFragmentManager().beginTransaction()
													.replace(R.id.root_layout, MessageFragment.newInstance(errorMessageString, null, false, false)).commit();

											uiHandler.postDelayed(new Runnable() {

												@Override
												public void run() {
													getFragmentManager().beginTransaction()
															.replace(R.id.root_layout, new SettingsFragment()).commit();
												}
											}, MessageFragment.MESSAGE_REMOVE_INTERVAL);
										} catch (Exception e) {
										}
									}
								}, 500);
							}
						}
					}, 300);
				}

				@Override
				public void onBeginningOfSpeech() {
				}

				@Override
				public void onBufferReceived(byte[] buffer) {
				}

				@Override
				public void onEndOfSpeech() {
				}

				@Override
				public void onEvent(int eventType, Bundle params) {
				}

				@Override
				public void onPartialResults(Bundle partialResults) {
				}

				@Override
				public void onReadyForSpeech(Bundle params) {
				}

				@Override
				public void onRmsChanged(float rmsdB) {
				}
			});
		}
		return recognizer;
	}

	/**
	 * Tapping the notification reopens this activity with CLEAR_TOP and SINGLE_TOP, so a running
	 * instance receives it in onNewIntent.
	 */
	private void showRecordNotification(String text) {
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.rec_2);
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		String title = getString(R.string.speak_now);
		Notification notification;

		// JELLY_BEAN and later use build(); older platforms only offer getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notification = new Notification.Builder(this)
					.setLargeIcon(icon).setContentTitle(title)
					.setContentText(text).setSmallIcon(R.drawable.mic)
					.setContentIntent(pendingIntent).build();

		else
			notification = new Notification.Builder(this)
					.setLargeIcon(icon).setContentTitle(title)
					.setContentText(text).setSmallIcon(R.drawable.mic)
					.setContentIntent(pendingIntent).getNotification();
		// Priority matters here because this method runs only below API 26, where no channel
		// importance applies.
		notification.priority = Notification.PRIORITY_MAX;
		notificationManager.notify(RECORD_NOTIFICATION_ID, notification);

	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		// This clears every pending uiHandler callback, including the 7 s notification cancel and
		// any delayed fragment swap, before the result is handled.
		uiHandler.removeCallbacksAndMessages(null);
		notificationManager.cancelAll();

		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			// Success uses the first string in EXTRA_RESULTS, after the same 500 ms delay as the
			// in-app path.
			if (resultCode == RESULT_OK) {
				// Translate the first string the recognition engine returned
				final ArrayList<String> matches = data.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS);

				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getFragmentManager().beginTransaction()
								.replace(R.id.root_layout, TranslationFragment.newInstance(matches.get(0))).commit();
					}
				}, 500);
			} else {
				// Cancel or failure with the screen off finishes the activity without an ad; with
				// the screen on, the settings screen returns after 500 ms.
				PowerManager myPM = ((PowerManager) getSystemService(POWER_SERVICE));
				if (!myPM.isScreenOn()) {
					showAd = false;
					finish();
				} else {
					//Cancelled or failed recognition: go back to the settings screen.
					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								getFragmentManager().beginTransaction()
										.replace(R.id.root_layout, new SettingsFragment()).commit();
							} catch (Exception e) {
							}
						}
					}, 500);
				}
			}
		} else if(requestCode == SHOW_AUTOSTART_NOTE_REQUEST) {
			// This request code shows the info screen 500 ms after the result arrives.
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getFragmentManager().beginTransaction()
							.replace(R.id.root_layout, new InfoFragment()).commit();
				}
			}, 500);
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		// MyApplication is told about each resume, pause and destroy, so it can track whether this
		// activity is in front.
		MyApplication.activityResumed();

		// The floating service is started on every resume unless shut_down is set; onCreate clears
		// that flag on each creation.
		if(!sp.getBoolean("shut_down", false)) {
			startService(new Intent(this, FloatingViewService.class));
		}

		// For one device maker only, and until "popups" is saved as true, a dialog points to that
		// maker's permission editor. "popups" is saved only when the button is pressed.
		if("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !sp.getBoolean("popups", false) && xiaomiDialog == null) {
			xiaomiDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.xiaomi_another_note)
					.setMessage(R.string.xiaomi_popups)
					.setPositiveButton(R.string.popups_settings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// If that maker's permission editor cannot be found, a short toast is
							// shown instead, and "popups" is still saved as true.
							Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
							intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
							intent.putExtra("extra_pkgname", getPackageName());
							try {
								startActivity(intent);
							}catch(ActivityNotFoundException e) {
								Toast.makeText(MainActivity.this, R.string.no_need_autostart, Toast.LENGTH_SHORT).show();
							}
							sp.edit().putBoolean("popups", true).commit();
						}
					}).show();

		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The overlay dialog cannot be cancelled: "yes" opens this app's overlay settings, and
			// "no" finishes the activity and shows a toast.
			if(!Settings.canDrawOverlays(this) && overlayDialog == null) {
				overlayDialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.important_note)
						.setMessage(R.string.overlay_permission_message)
						.setPositiveButton(R.string.yes_go_ahead, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
								startActivity(intent);
							}
						}).setNegativeButton(R.string.no_finish, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
								Toast.makeText(MainActivity.this, R.string.quick_launch_no_work, Toast.LENGTH_SHORT).show();
							}
						}).setCancelable(false).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
		// Both recognizers are cancelled so no capture goes on while the activity is not in front;
		// the system recognition activity path uses neither of them.
		if (_recognizer != null) {
			_recognizer.cancel();
		}
		if (recognizer != null) {
			recognizer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activityDestroyed();
		// Writing false here lets the next launcher start record at once in onPostResume.
		sp.edit().putBoolean("first_run", false).commit();
		if (_recognizer != null) {
			_recognizer.cancel();
			_recognizer = null;
		}

		if (_vocalizer != null) {
			_vocalizer.cancel();
			_vocalizer = null;
		}

		if (_speechKit != null) {
			_speechKit.release();
			_speechKit = null;
		}
		if(recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
		// Unregistering throws if a receiver is not registered; that exception is ignored so the
		// rest of shutdown is not affected.
		try{
			unregisterReceiver(recordReciver);
			unregisterReceiver(killReciever);
		}catch (Exception e) {
		}
	}

	@Override
	public void onChangedLanguageClicked(boolean from) {
		// Opened from settings with false as the second argument, whereas onChangeLanguageCliked
		// from the recording screen passes true.
		getFragmentManager().beginTransaction()
				.replace(R.id.root_layout, LanguageSelectionFragment.newInstance(from, false)).commit();
	}

	@Override
	public void onLnaguageListClicked(boolean record) {
		//show SettingsFragment
		getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
		// Settings is shown first, then recording starts when the language list asks for it.
		if(record) {
			record();
		}
	}

	@Override
	public void onShowSettingsPressed() {
		getFragmentManager().beginTransaction()
				.replace(R.id.root_layout, new SettingsFragment()).commit();
	}

	@Override
	public void onCoversationModepressed() {
		// Swaps the two captions and records. From A to B becomes from B to A, and a missing key
		// reads as english on either side.
		String newFrom = sp.getString("to_name", getString(R.string.english));
		Editor editSP = sp.edit();
		editSP.putString("to_name", sp.getString("from_name", getString(R.string.english)));
		editSP.putString("from_name", newFrom);
		editSP.commit();
		record();
	}

	@Override
	public void onCancelRecordingPressed() {
		// Cancels whichever recognizer exists and returns to settings without any result.
		if (_recognizer != null) {
			_recognizer.cancel();
		}
		if (recognizer != null) {
			recognizer.cancel();
		}


		getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
	}

	@Override
	public void onShowInfoClicked() {
		getFragmentManager().beginTransaction()
				.replace(R.id.root_layout, new InfoFragment()).commit();
	}

	@Override
	public void onCloseInfoPressed() {
		getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
	}

	@Override
	public void onFinnishRecordingPressed() {
		// Stopping, rather than cancelling, ends capture but lets the audio already taken still
		// produce results through the listeners.
		if (_recognizer != null) {
			_recognizer.stopRecording();
		}
		if (recognizer != null) {
			recognizer.stopListening();
		}
	}

	@Override
	public void onChangeLanguageCliked(boolean from) {
		// Only the platform recognizer is cancelled before the language list opens.
		if (recognizer != null) {
			recognizer.cancel();
		}
		getFragmentManager().beginTransaction().replace(R.id.root_layout, LanguageSelectionFragment.newInstance(from, true)).commit();
	}

	@Override
	public void onSwitcLnaguagesClicked() {
		if (recognizer != null) {
			recognizer.cancel();
		}
		Handler myHandler = new Handler();
		// After the cancel, the swap and a new recording run 500 ms later through
		// onCoversationModepressed.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onCoversationModepressed();
			}
		}, 500);
	}

	/**
	 * Holds 29 flag drawable ids in a fixed order, public and static so they can be read by
	 * position.
	 */
	public static final int[] flags_ids = {R.drawable.flag_arabic, R.drawable.flag_hong_kong, R.drawable.flag_catalan, R.drawable.flag_china,
			R.drawable.flag_czech_republic, R.drawable.flag_denmark, R.drawable.flag_netherlands, R.drawable.flag_usa,
			R.drawable.flag_suomi, R.drawable.flag_france, R.drawable.flag_germany, R.drawable.flag_greece,
			R.drawable.flag_israel, R.drawable.flag_hungary, R.drawable.flag_india, R.drawable.flag_indonesia,
			R.drawable.flag_italy, R.drawable.flag_japan, R.drawable.flag_korea, R.drawable.flag_norway,
			R.drawable.flag_poland, R.drawable.flag_portugal, R.drawable.flag_romania, R.drawable.flag_russia,
			R.drawable.flag_slovakia, R.drawable.flag_spain, R.drawable.flag_sweden, R.drawable.flag_thailand,
			R.drawable.flag_turkey};

	// Placeholder: supply the SpeechKit application key here.
	public static final byte[] SpeechKitApplicationKey = new byte[64];

	/**
	 * Default listener for the shared vocalizer; it only logs the error detail when speaking
	 * fails.
	 */
	public static Vocalizer.Listener vocalizerListener = new Vocalizer.Listener() {

		@Override
		public void onSpeakingBegin(Vocalizer vocalizer, String text, Object context) {
			Log.d("", "");
		}

		@Override
		public void onSpeakingDone(Vocalizer vocalizer, String text, SpeechError error,
								   Object context) {
			if (error != null) {
				Log.d("speech error", error.getErrorDetail());
			}
		}
	};

	/**
	 * Speaks text with the shared vocalizer and initializes SpeechKit first if needed. The
	 * vocalizer is created only once, so it keeps the language that "from_name" had on first use.
	 * Any current speech is cancelled before the new text.
	 */
	public static void textToSpeach(String text, Context context, Object vocalizerListenerToSet, Object vocalizer, Object context2) {

		if (_speechKit == null) {
			_speechKit = SpeechKit.initialize(context.getApplicationContext(),
						SpeechKitAppId, SpeechKitHost, SpeechKitPort, SpeechKitSsl,
						SpeechKitApplicationKey);
			_speechKit.connect();
			//Set up tones
			Prompt beep = _speechKit.defineAudioPrompt(R.raw.beep_new);
			_speechKit.setDefaultRecognizerPrompts(beep, null, null, null);
		}

		// The vocalizer language follows the "from" language.
		SharedPreferences settings = context.getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE);
		ArrayList<String> languages = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.languages)));
		int fromIndex = languages.indexOf(settings.getString("from_name",  context.getString(R.string.english)));
		// Uses the same caption-to-index lookup in R.array.language_code as the SpeechKit
		// recognizer path.
		String language = context.getResources().getStringArray(R.array.language_code)[fromIndex];

		// Create Vocalizer for specified language
		if (_vocalizer == null)
			_vocalizer = _speechKit.createVocalizerWithLanguage(language,
					vocalizerListener, new Handler());

		try {
			_vocalizer.cancel();
			_vocalizer.speakString(text, context);
		} catch (Exception e) {
		}

		// The listener argument must be a Vocalizer.Listener or the cast fails; null sets the
		// default vocalizerListener.
		if (vocalizerListenerToSet != null)
			_vocalizer.setListener((Vocalizer.Listener) vocalizerListenerToSet);
		else
			_vocalizer.setListener(vocalizerListener);

	}


	private void checkAndShowCameraAlert() {
		if(Build.MODEL.toLowerCase().contains("nexus") && Build.VERSION.SDK_INT >= 23
				&& !sp.getBoolean("camera_alert_shown", false)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.camera_alert_headline)
					.setMessage(String.format(getString(R.string.camera_alert_body),
							getString(R.string.quick_translations_with_translateit)))
					.setNegativeButton(R.string.camera_alert_negative, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();

						}
					})
					.setPositiveButton(R.string.camera_alert_possitive, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {

							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
								Intent intent = new Intent();
								intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$LanguageAndInputSettingsActivity"));
								startActivity(intent);
							} else
								startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
							sp.edit().putBoolean("camera_alert_shown", true).commit();

						}
					}).setNeutralButton(R.string.camera_alert_neutral, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					sp.edit().putBoolean("camera_alert_shown", true).commit();
				}
			}).show();
		}
	}

	/**
	 * Static, so it works with any Context. The message joins the pre-action text, a space, the
	 * action name and the post-action text. The positive button opens this app's details settings
	 * with FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs, and the negative button
	 * only dismisses.
	 */
	public static void showMissingPermissionDialog(final Context context, String showActionMissing) {
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
		dlgAlert.setTitle(R.string.permission_missing_dialog_headline);
		dlgAlert.setMessage(context.getString(R.string.permission_missing_dialog_text_pre_action)+
				" "+showActionMissing +
				context.getString(R.string.permission_missing_dialog_post_action));
		dlgAlert.setPositiveButton(R.string.permission_missing_dialog_possitive_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		dlgAlert.setNegativeButton(R.string.permission_missing_dialog_negative_btn, null);
		dlgAlert.show();
	}


	public static boolean googleTTS = true;
	public static final String MAIN_INTERSTATIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static final String TEST_AD_ID = "ca-app-pub-3940256099942544/1033173712";
	public static final int NUMBERS_OF_RUNS_AD = 2;
	/**
	 * Checked in onActivityResult to show InfoFragment; it must not equal
	 * VOICE_RECOGNITION_REQUEST_CODE.
	 */
	private static final int SHOW_AUTOSTART_NOTE_REQUEST = 1234;
}
