// Stand-in for com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView (Android-VimeoPlayer 1.0.5, built on
// android.arch and not served here). A plain stand-in of a video renderer: it keeps the video id, the position
// (which runs on while playing) and the state, shows them, and a tap on it plays or pauses.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;

import java.util.Locale;

/**
 * Unlike the library's view, which plays the video through Vimeo's web player, this stub plays
 * nothing. It shows only a text line with the id, the state and a position computed from uptime
 * while playing; for example, seekTo(10) and then play() reads 12.5 s after 2.5 s.
 */
public class VimeoPlayerView extends FrameLayout implements LifecycleObserver {

    private int mVideoId;
    private float mPosition;
    private long mPlayStart;
    private PlayerState mState = PlayerState.UNKNOWN;
    private final TextView mScreen;
    private final TextView mFullscreenButton;

    public VimeoPlayerView(Context context) {
        this(context, null);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mScreen = new TextView(context);
        mScreen.setTextColor(Color.WHITE);
        mScreen.setGravity(Gravity.CENTER);
        mScreen.setMinHeight((int) (180 * getResources().getDisplayMetrics().density));
        mScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == PlayerState.PLAYING) pause(); else play();
            }
        });
        addView(mScreen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFullscreenButton = new TextView(context);
        mFullscreenButton.setText("[ ]");
        mFullscreenButton.setTextColor(Color.WHITE);
        mFullscreenButton.setPadding(24, 24, 24, 24);
        mFullscreenButton.setVisibility(GONE);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
        show();
    }

    public void initialize(int videoId) {
        mVideoId = videoId;
        mPosition = 0;
        mState = PlayerState.READY;
        show();
    }

    public void seekTo(float seconds) {
        mPosition = seconds;
        mPlayStart = SystemClock.uptimeMillis();
        show();
    }

    public void play() {
        if (mState != PlayerState.PLAYING) {
            mPlayStart = SystemClock.uptimeMillis();
            mState = PlayerState.PLAYING;
        }
        show();
    }

    public void pause() {
        mPosition = getCurrentTimeSeconds();
        mState = PlayerState.PAUSED;
        show();
    }

    public void setFullscreenVisibility(boolean visible) {
        mFullscreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFullscreenClickListener(OnClickListener listener) {
        mFullscreenButton.setOnClickListener(listener);
    }

    int getVideoId() {
        return mVideoId;
    }

    float getCurrentTimeSeconds() {
        if (mState != PlayerState.PLAYING) return mPosition;
        return mPosition + (SystemClock.uptimeMillis() - mPlayStart) / 1000f;
    }

    PlayerState getPlayerState() {
        return mState;
    }

    private void show() {
        mScreen.setText(String.format(Locale.US, "Vimeo %d\n%s at %.1f s", mVideoId, mState.name(), getCurrentTimeSeconds()));
    }
}
