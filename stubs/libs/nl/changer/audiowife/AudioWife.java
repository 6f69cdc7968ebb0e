/*
 * Replacement for the AudioWife voice-note player (nl.changer.audiowife), which Maven does not
 * serve: only what the app calls, written from its calls. It plays one sound from a Uri with a
 * MediaPlayer and drives a play and a pause button, a seek bar and two time labels.
 */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays one sound with a MediaPlayer. init() releases any earlier player and creates the new one,
 * and each view setter refreshes the seek bar and time labels. Play starts a runnable that
 * refreshes them every UPDATE_MILLIS for as long as the sound plays; finishing the sound rewinds
 * it, shows the play button and then calls the listeners. Each instance here has its own player,
 * whereas the library hands out one shared instance through getInstance().
 */
public class AudioWife {
    private static final long UPDATE_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private final List<View.OnClickListener> playListeners = new ArrayList<>();
    private final List<View.OnClickListener> pauseListeners = new ArrayList<>();
    private MediaPlayer player;
    private View playView;
    private View pauseView;
    private SeekBar seekBar;
    private TextView runtimeView;
    private TextView totalTimeView;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, UPDATE_MILLIS);
            }
        }
    };

    /** Loads the sound; throws when it cannot be played. */
    public AudioWife init(Context context, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("no sound to play");
        }
        release();
        player = MediaPlayer.create(context, uri);
        if (player == null) {
            throw new IllegalStateException("cannot play " + uri);
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
                showPlayButton(true);
                showProgress();
                for (MediaPlayer.OnCompletionListener listener : completionListeners) {
                    listener.onCompletion(mp);
                }
            }
        });
        showProgress();
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                for (View.OnClickListener listener : playListeners) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                for (View.OnClickListener listener : pauseListeners) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setMax(player == null ? 0 : player.getDuration());
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(position);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showProgress();
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runtimeView = view;
        showProgress();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        showProgress();
        return this;
    }

    /** The newest listener is told first. */
    public AudioWife addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListeners.add(0, listener);
        return this;
    }

    public AudioWife addOnPlayClickListener(View.OnClickListener listener) {
        playListeners.add(listener);
        return this;
    }

    public AudioWife addOnPauseClickListener(View.OnClickListener listener) {
        pauseListeners.add(listener);
        return this;
    }

    private void play() {
        if (player == null) {
            return;
        }
        player.start();
        showPlayButton(false);
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    private void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        showPlayButton(true);
        handler.removeCallbacks(progress);
        showProgress();
    }

    private void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showPlayButton(boolean stopped) {
        if (playView != null) {
            playView.setVisibility(stopped ? View.VISIBLE : View.GONE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(stopped ? View.GONE : View.VISIBLE);
        }
    }

    private void showProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setMax(player.getDuration());
            seekBar.setProgress(position);
        }
        if (runtimeView != null) {
            runtimeView.setText(time(position));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time(player.getDuration()));
        }
    }

    private static String time(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
