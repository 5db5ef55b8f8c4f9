/*
 * Builds the info screen: it applies locale-specific fonts, shows the app's version name, and
 * wires up the buttons. The buttons close the screen, open a web page or a demo video, share a
 * store link, compose a support email with device details, show a privacy page, and set up a +1
 * button. onAttach casts the host activity to OnInfoFragmentClicked, and that callback is told
 * when the screen is closed after the fragment removes itself. The privacy page is a single
 * PrivacyFragment kept for this fragment's lifetime and swapped into the activity's root layout.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.PlusOneButton;
import com.prilafen.translateit.R;

import java.util.Locale;

/**
 * Displays Info page. Handles all click listeners, so needs to return information
 * to the main activity where this fragment is placed.
 */
public class InfoFragment extends Fragment {
	
	/**
	 * Set in onAttach; the close button relies on it being non-null.
	 */
	private OnInfoFragmentClicked mCallBack;
	/**
	 * Created once per InfoFragment and reused on every privacy tap, which is what lets its
	 * isVisible state be checked.
	 */
	private PrivacyFragment privacyFragment = new PrivacyFragment();

	// Container Activity must implement this interface
	public interface OnInfoFragmentClicked {
		void onCloseInfoPressed();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
		try {
			mCallBack = (OnInfoFragmentClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnChangeLanguageClicked");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info, container,
				false);
		Typeface boldFont = null;
		Typeface regularFont = null;
		// Locale reports Hebrew with the legacy code "iw", so Hebrew users get the Alef faces and
		// everyone else gets Exo 2. The typefaces are loaded from assets on every view creation.
		if (Locale.getDefault().getLanguage().equals("iw")) {
			boldFont = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/alef_bold.ttf");
			regularFont = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/alef_regular.ttf");
		} else {
			regularFont = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/Exo2.0-Regular.otf");
			boldFont = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/Exo2.0-SemiBold.otf");
		}
		SettingsFragment.setFont(rootView, regularFont, boldFont);
		TextView version = rootView.findViewById(R.id.version_code);
		try {
			// Reads versionName of this app's own package. If the lookup throws, the label keeps
			// whatever text the layout gives it.
			version.setText(getString(R.string.version)
					+ " "
					+ getActivity()
							.getPackageManager()
							.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
		}
		
		ImageButton close = rootView.findViewById(R.id.close_info_btn);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// commit only schedules the removal, so the callback below runs before the
				// fragment is actually gone.
				getActivity().getFragmentManager().beginTransaction().remove(InfoFragment.this).commit();
				mCallBack.onCloseInfoPressed();
			}
		});
		Button link = rootView.findViewById(R.id.info_sitelink);
		link.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Logs an analytics event, then hands the link to whatever app handles web URLs.
				FlurryAgent.logEvent("Site_Visited");
				final Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://www.social.example/apppage"));
				startActivity(intent);
			}
		});
		
		
		ImageButton share = rootView.findViewById(R.id.info_share_btn);
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("Share_App");
				// Creating the intent with the action set to send so that android can
				// pop-up list of apps.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// Setting the type to tell android which apps to list.(text for SMS)
				sendIntent.setType("text/plain");
				// Share text followed by the app's store link
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources()
						.getString(R.string.share_app)
						+ "http://market.android.com/details?id="
						+ getActivity().getApplicationContext().getPackageName());
				// Fires off the chooser with our intent
				Intent intent = Intent.createChooser(sendIntent,
						getString(R.string.share_with));
				startActivity(intent);
			}
		});
		
		ImageButton contact = rootView.findViewById(R.id.info_contact_us);
		contact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "info@contact.example", null));
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.email_subject));
				// Builds a body with one line per device detail, such as "VERSION.SDK_INT {28}",
				// then a blank line and the english_please string, so support mail arrives with
				// device details.
				StringBuffer emailText = new StringBuffer();
				    emailText.append("VERSION.RELEASE {" + Build.VERSION.RELEASE + "}");
				    emailText.append("\nVERSION.SDK_INT {" + Build.VERSION.SDK_INT + "}");
				    emailText.append("\nMANUFACTURER {" + Build.MANUFACTURER + "}");
				    emailText.append("\nMODEL {" + Build.MODEL + "}");
				    emailText.append("\n\n"+getString(R.string.english_please));						   
				intent.putExtra(Intent.EXTRA_TEXT, emailText.toString());
				startActivity(Intent.createChooser(intent,
						getString(R.string.email_with)));
			}
		});
		Button privacy = rootView.findViewById(R.id.info_privacy);
		privacy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Skips the transaction while the privacy page is already showing, so repeat taps
				// don't replace it with itself.
				if (!privacyFragment.isVisible()) {
					// Replaces whatever fragment sits in the activity's root_layout container; no
					// back-stack entry is added.
					getActivity().getFragmentManager().beginTransaction()
							.replace(R.id.root_layout, privacyFragment)
							.commit();
	       		}
			}
		});
		
		ImageButton movie = rootView.findViewById(R.id.info_movie);
		movie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Movie_Seen");
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/demo"));
				startActivity(intent);
			}
		});
		
		PlusOneButton plusOneButton = rootView.findViewById(R.id.plus_one_button);
		String URL = "https://play.google.com/store/apps/details?id="
		        + getActivity().getApplicationContext().getPackageName();
		// The request code is what the +1 button uses when it starts its activity for a result.
		plusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		return rootView;

	}
	/**
	 * Request code handed to the +1 button; being public static, other classes can compare results
	 * against it.
	 */
	public static final int PLUS_ONE_REQUEST_CODE = 1234;

}
