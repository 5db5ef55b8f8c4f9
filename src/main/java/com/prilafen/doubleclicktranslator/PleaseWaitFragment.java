/*
 * Shows a progress bar that fills over the wait time given to newInstance, and on a resume after
 * progress has started it shows an animated "please wait" text instead. Two java.util.Timers fire
 * on background threads and post messages to Handlers, which change the views. timer adds 100 to
 * progress every TIME_INTERVAL (100 ms), and pleaseWaitTimer cycles the dots every 400 ms. onPause
 * cancels both timers. If the bar is not full at that point, it also clears
 * MainActivity.recordHandler and removes the fragment.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilafen.translateit.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PleaseWaitFragment extends Fragment {

    /**
     * Elapsed milliseconds, the same unit as the bar's max. Example: waitTime 3000 fills after 30
     * ticks, about three seconds.
     */
    int progress = 0;
    Timer timer;

    Timer pleaseWaitTimer;
    int pleaseWaitProgress = 0;

    int waitTime;
    ProgressBar progressBar;
    TextView textView;
    final int TIME_INTERVAL = 100;
    /**
     * 100 * 4 = 400 ms between dot changes.
     */
    final int PLEASE_WAIT_TIME_INTERVAL = TIME_INTERVAL * 4;


    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public PleaseWaitFragment(){
    }

    public static PleaseWaitFragment newInstance(int waitTime) {
        PleaseWaitFragment myFragment = new PleaseWaitFragment();

        Bundle args = new Bundle();
        args.putInt("amount", waitTime);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Cycles 0→1→2→3→0, showing one, two, three and then no dots. Any exception during the update
     * is swallowed.
     */
    public Handler pleaseWaitTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (pleaseWaitProgress) {
                        case 0:
                            textView.setText(R.string.wait_loading_one_dots);
                            break;
                        case 1:
                            textView.setText(R.string.wait_loading_two_dots);
                            break;
                        case 2:
                            textView.setText(R.string.wait_loading_three_dots);
                            break;
                        case 3:
                            textView.setText(R.string.wait_loading_no_dots);
                            break;
                    }
                    pleaseWaitProgress++;
                    if (pleaseWaitProgress == 4) {
                        pleaseWaitProgress = 0;
                    }
                } catch (Exception ignored) {
                }
            }
    };

    @Override
    public void onResume(){

        // progress is 0 only before the first tick. A later resume, which happens only after the
        // bar filled or after removal was requested, switches to the text animation.
        if (progress == 0) {
            startTimer();
        }
        else {
            startPleaseWaitTimer();
        }
        super.onResume();

    }
    @Override
    public void onPause() {
        if (timer != null) {
            // A bar short of its max means the wait was interrupted, so pending recording messages
            // are dropped and the screen goes away.
            if (progressBar.getProgress() != progressBar.getMax()) {
                MainActivity.recordHandler.removeCallbacksAndMessages(null);
                getActivity().getFragmentManager().beginTransaction().remove(PleaseWaitFragment.this).commit();
            }
            timer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            timer.purge();
        }
        if (pleaseWaitTimer != null) {
            pleaseWaitTimer.cancel();
            pleaseWaitTimer.purge();
        }
        super.onPause();
    }

    public Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Runs on the handler's thread, so view changes stay off the timer thread.
                // ProgressBar clamps progress above max.
                progress += TIME_INTERVAL;
                progressBar.setProgress(progress);
            }
            catch (Exception ignored) {
            }
        }
    };

    private void startTimer() {
        progress = 0;
        timer = new Timer();
        // A delay of 0 fires the first tick at once. A fixed rate catches up on ticks that were
        // missed.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Message message = timerHandler.obtainMessage(1);
                message.sendToTarget();
            }
        }, 0, TIME_INTERVAL);
    }

    private void startPleaseWaitTimer() {

        progressBar.setVisibility(View.GONE);

        // Adds Japanese to the right-aligned set. onCreateView aligns only Hebrew and Arabic
        // right.
        if (Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("ja")) {
            textView.setGravity(Gravity.RIGHT);
        }
        else {
            textView.setGravity(Gravity.LEFT);
        }
        pleaseWaitProgress = 0;
        pleaseWaitTimer = new Timer();
        pleaseWaitTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Message message = pleaseWaitTimerHandler.obtainMessage(1);
                message.sendToTarget();
            }
        }, 0, PLEASE_WAIT_TIME_INTERVAL);
    }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.please_wait_fragment, container, false);
            // getInt yields 0 when the key is absent, which gives a max of 0 and a bar that counts
            // as full at once.
            waitTime = getArguments().getInt("amount");
            progressBar = rootView.findViewById(R.id.wait_recording_progress);
            progressBar.setMax(waitTime);

            textView = rootView.findViewById(R.id.please_wait);
            Typeface semiBoldFont;
            if (Locale.getDefault().getLanguage().equals("iw")) {
                semiBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf");
            } else {
                semiBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");
            }
            textView.setTypeface(semiBoldFont);
            if (Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ar")) {
                textView.setGravity(Gravity.RIGHT);
            }
            return rootView;
        }
}
