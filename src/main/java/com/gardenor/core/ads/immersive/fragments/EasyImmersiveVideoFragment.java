/*
 * Plays one video from a URL passed in the arguments, with a tap-to-show toolbar and footer, a
 * play/pause button, a seek bar and elapsed and remaining time labels. Playback starts each time
 * the page becomes visible and stops when it is hidden. A shared Timer drives two jobs: a
 * one-second progress refresh that runs between onStart and onStop, and a single pending auto-hide
 * of the controls. Timer callbacks run off the UI thread, so each one posts its view work back to
 * the main thread. As playback passes 25, 50, 75 and 100 percent, setProgress sends one analytics
 * event per milestone.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.core.ads.immersive.widgets.EasyTextureVideoView;
import com.gardenor.core.R;
import com.gardenor.util.thread.MainThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EasyImmersiveVideoFragment extends EasyImmersiveChildFragment {

    /**
     * Sentinel for showControls meaning "do not auto-hide"; it is compared by equality, so it
     * never gets used as a real delay.
     */
    private static final long TIMEOUT_INFINITE = Long.MIN_VALUE;
    private static final long DEFAULT_CONTROLS_TIMEOUT = 3000;

    private static final String URL = "url";

    private EasyTextureVideoView mVideoView;

    private TextView mRemainingLengthTextView;
    private TextView mLengthTextView;
    private ImageButton mPlayButton;
    private SeekBar mSeekBar;
    private ViewGroup mFooter;
    private ProgressBar mProgressBar;

    private TimerTask mHideTask;
    private TimerTask mProgressTask;

    private Timer mTimer = new Timer();

    /**
     * Created anew in each onPrepared, so milestone events can be sent again each time the video
     * is prepared on a later visit.
     */
    private PercentProgressionChecker mProgressionChecker;

    public static EasyImmersiveVideoFragment newInstance(int position, int childColor, String url) {
        Bundle args = getBundle(position, null, childColor);
        args.putString(URL, url);
        EasyImmersiveVideoFragment videoFragment = new EasyImmersiveVideoFragment();
        videoFragment.setArguments(args);
        return videoFragment;
    }

    /**
     * True while the user holds the seek bar thumb, so the periodic setProgress does not move the
     * thumb under their finger.
     */
    private boolean mSeekBarDragging;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Cancels any pending hide and schedules none, so the controls stay up for the whole
            // drag.
            showControls(TIMEOUT_INFINITE);
            mSeekBarDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Progress runs on a 0–1000 scale, matching setProgress: with a 120000 ms video,
            // progress 250 gives 120000 * 250 / 1000 = 30000 ms. Multiplying in long before
            // dividing keeps precision.
            long duration = mVideoView.getDuration();
            long newposition = (duration * progress) / 1000L;
            mVideoView.seekTo((int) newposition);
            if (mLengthTextView != null) {
                mLengthTextView.setText(stringForTime((int) newposition, false));
            }
            if (mRemainingLengthTextView != null) {
                mRemainingLengthTextView.setText(stringForTime((int) (duration - newposition), true));
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mSeekBarDragging = false;
            // Resyncs the thumb and labels with the real position, then restarts the normal
            // three-second hide timer.
            setProgress();
            updatePlayPause();
            showControls();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.easy_fragment_immersive_video, container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts the timer. Returning false leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showControls();
                }
                return false;
            }
        });

        mVideoView = (EasyTextureVideoView) view.findViewById(R.id.easy_video);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration is only known once the player is prepared, so milestone tracking
                // starts here. Hiding the spinner marks the video as ready.
                mProgressionChecker = new PercentProgressionChecker(mediaPlayer.getDuration(), 25, 50, 75, 100);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        mFooter = (ViewGroup) view.findViewById(R.id.easy_footer);

        mPlayButton = (ImageButton) mFooter.findViewById(R.id.easy_play_button);
        // Sets the initial icon; mVideoView is already assigned above, so the null check passes.
        updatePlayPause();
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                updatePlayPause();
            }
        });


        mRemainingLengthTextView = (TextView) mFooter.findViewById(R.id.easy_remaining_text);
        mLengthTextView = (TextView) mFooter.findViewById(R.id.easy_length_text);

        mSeekBar = (SeekBar) mFooter.findViewById(R.id.easy_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

        mProgressBar = (ProgressBar) view.findViewById(R.id.easy_progress_bar);

        return view;
    }

    @Override
    protected void styleToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new TimerTask is needed on each start, because a cancelled TimerTask cannot be
        // scheduled again on a java.util.Timer.
        mProgressTask = new TimerTask() {
            @Override
            public void run() {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress();
                    }
                });
            }
        };
        // Runs at once and then every second. The posted Runnable keeps setProgress on the main
        // thread, where views may be touched.
        mTimer.schedule(mProgressTask, 0, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        mProgressTask.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer thread. The stop step only cancels the progress task, so the Timer itself
        // lives for the fragment's whole lifetime.
        mTimer.cancel();
    }

    @Override
    protected void onVisible(boolean visible) {
        super.onVisible(visible);

        if (mVideoView != null) {
            if (visible) {
                // The URI is set again on every show, because hiding calls stopPlayback.
                mVideoView.setVideoURI(Uri.parse(getArguments().getString(URL)));
                mVideoView.start();
                showControls();
            } else {
                mVideoView.stopPlayback();
                // Shows the spinner again so it spins until the next onPrepared hides it.
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showControls() {
        showControls(DEFAULT_CONTROLS_TIMEOUT);
    }

    private void showControls(long timeout) {

        if (mHideTask != null) {
            // Only one hide task is pending at a time; each call restarts the countdown.
            mHideTask.cancel();
        }

        mToolbar.setVisibility(View.VISIBLE);
        mFooter.setVisibility(View.VISIBLE);

        if (timeout != TIMEOUT_INFINITE) {
            mHideTask = new TimerTask() {
                @Override
                public void run() {
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            hideControls();
                        }
                    });
                }
            };
            mTimer.schedule(mHideTask, timeout);
        }
    }

    private void hideControls() {
            mToolbar.setVisibility(View.INVISIBLE);
            mFooter.setVisibility(View.INVISIBLE);
    }

    private void updatePlayPause() {
        if (mVideoView != null && mPlayButton != null) {
            mPlayButton.setImageResource(mVideoView.isPlaying() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        }
    }

    /**
     * Hours are dropped by the modulo: 125000 ms gives 2 min 5 s, and 3725000 ms also gives 2 min
     * 5 s. The format strings receive minutes then seconds.
     */
    private String stringForTime(int ms, boolean remaining) {
        int totalSeconds = ms / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;

        return getString(remaining? R.string.easy_immersive_video_remaining_length : R.string.easy_immersive_video_length, minutes, seconds);
    }

    private void setProgress() {
        // getString and getContext need an attached fragment; the timer can still fire around
        // detach.
        if (mVideoView == null || mSeekBarDragging || !isAdded() || getActivity() == null) {
            return;
        }

        int position = mVideoView.getCurrentPosition();
        int duration = mVideoView.getDuration();

        if (mSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int)pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // Buffer percent 0–100 is scaled to the 0–1000 bar, so 40 becomes 400.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        if (mLengthTextView != null) {
            mLengthTextView.setText(stringForTime(position, false));
        }
        if (mRemainingLengthTextView != null) {
            mRemainingLengthTextView.setText(stringForTime(duration - position, true));
        }

        if (mProgressionChecker != null) {
            List<Integer> percentages = mProgressionChecker.getPercentageWhen(position);
            EasyImmersiveManager manager = EasyImmersiveManager.get(getContext());
            // One event per milestone returned; each milestone is returned only once per checker.
            for (int p : percentages) {
                manager.ga()
                        .newEventTag("video", "play-" + p)
                        .setLabel(getArguments().getString(URL))
                        .addCustomDimens(manager.getChildCustomDims(mAdId, mPosition))
                        .send();
            }
        }
    }

    /**
     * Reports each tracked percentage once, the first time the playback position reaches or passes
     * it.
     */
    private static class PercentProgressionChecker {

        private List<Integer> trackedPercentages;
        private double videoDuration;

        public PercentProgressionChecker(double videoDuration, int... trackedPercentages) {
            this.videoDuration = videoDuration;
            this.trackedPercentages = new ArrayList<>();
            for (int percentage : trackedPercentages) {
                this.trackedPercentages.add(percentage);
            }
        }
        public List<Integer> getPercentageWhen(double position) {
            List<Integer> percentages = new ArrayList<>();

            int percentage = getPercentage(position);

            // Walking backwards lets items be removed without shifting indexes not yet visited.
            // Removal keeps a milestone from firing twice.
            for (int i = trackedPercentages.size() - 1; 0 <= i; i--) {
                if (percentage >= trackedPercentages.get(i)) {
                    percentages.add(trackedPercentages.get(i));
                    trackedPercentages.remove(i);
                }
            }
            // Restores ascending order: a seek to 80% returns [25, 50, 75].
            Collections.reverse(percentages);

            return percentages;
        }

        private int getPercentage(double position) {
            // Rounds up, so 30001 ms of 120000 ms is 25.0008%, which becomes 26 and fires the 25
            // milestone.
            return (int) Math.ceil((position / videoDuration) * 100);
        }
    }

}
