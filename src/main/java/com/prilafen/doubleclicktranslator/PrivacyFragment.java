/*
 * Inflates the privacy layout as the fragment's whole view; the fragment keeps no state of its
 * own.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilafen.translateit.R;

/**
 * Shows the app's privacy text.
 */
public class PrivacyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_privacy, container, false);
	}
}
