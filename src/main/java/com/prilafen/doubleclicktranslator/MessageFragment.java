/*
 * Shows a message, plus optional details text, in the bold Alef font. When "selfRemove" is set,
 * the fragment removes itself MESSAGE_REMOVE_INTERVAL ms after resuming. The removal is posted in
 * onResume and every pending post is cleared in onPause, so each resume restarts the full 3 second
 * countdown.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilafen.translateit.R;

public class MessageFragment extends Fragment {

    /**
     * A null details leaves the "details" key unset. getString then returns null and the details
     * view keeps its layout text.
     */
    public static MessageFragment newInstance(String message, String details, boolean selfRemove, boolean editErrorPosition) {
        MessageFragment myFragment = new MessageFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("selfRemove",selfRemove);
        args.putBoolean("record",editErrorPosition);
        if (details != null) {
            args.putString("details", details);
        }
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable =  new Runnable() {
        public void run() {
            // Runs only between onResume and onPause, because onPause drops the pending post, so
            // the fragment is still attached when this runs.
            getActivity().getFragmentManager().beginTransaction().remove(MessageFragment.this).commit();
        }
    };

    /**
     * Milliseconds, as postDelayed expects: 3000 is three seconds.
     */
    public static final int MESSAGE_REMOVE_INTERVAL = 3000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        String details = getArguments().getString("details");

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);

        TextView messageView = rootView.findViewById(R.id.message_text);
        messageView.setText(message);
        // The message and the details share this bold typeface whatever the locale.
        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf");
        messageView.setTypeface(regularFont);

        if (details != null) {
            TextView detailsMessageView = rootView.findViewById(R.id.detail_message_text);
            detailsMessageView.setText(details);
            detailsMessageView.setTypeface(regularFont);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        if (getArguments().getBoolean("selfRemove")) {
            handler.postDelayed(runnable, MESSAGE_REMOVE_INTERVAL);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback and message on this handler, including the
        // self-removal runnable.
        handler.removeCallbacksAndMessages(null);
        super.onPause();

    }
}
