package com.prilafen.doubleclicktranslator;

import android.app.Fragment;

/**
 * The loading screen that MainActivity removes when SpeechKit recognition ends.
 */
public class LoadingFragment extends Fragment {
}
