// Stand-in for com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity (Android-VimeoPlayer 1.0.5, not served
// here): the fullscreen player. It takes over the inline view's video, position and state, and hands the position
// and state back (RESULT_OK) when it closes, under the library's result keys.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;

public class VimeoPlayerActivity extends Activity {

    public static final String RESULT_STATE_VIDEO_PLAY_AT = "RESULT_STATE_VIDEO_PLAY_AT";
    public static final String RESULT_STATE_PLAYER_STATE = "RESULT_STATE_PLAYER_STATE";
    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
    private static final String EXTRA_PLAY_AT = "EXTRA_PLAY_AT";
    private static final String EXTRA_STATE = "EXTRA_STATE";

    private VimeoPlayerView mPlayer;

    public static Intent createIntent(Context context, VimeoPlayerView view) {
        return new Intent(context, VimeoPlayerActivity.class)
                .putExtra(EXTRA_VIDEO_ID, view.getVideoId())
                .putExtra(EXTRA_PLAY_AT, view.getCurrentTimeSeconds())
                .putExtra(EXTRA_STATE, view.getPlayerState().name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = new VimeoPlayerView(this);
        mPlayer.initialize(getIntent().getIntExtra(EXTRA_VIDEO_ID, 0));
        mPlayer.seekTo(getIntent().getFloatExtra(EXTRA_PLAY_AT, 0));
        String state = getIntent().getStringExtra(EXTRA_STATE);
        if (PlayerState.PLAYING.name().equals(state)) {
            mPlayer.play();
        } else if (PlayerState.PAUSED.name().equals(state)) {
            mPlayer.pause();
        }
        mPlayer.setFullscreenVisibility(true);
        mPlayer.setFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The content is the text-only stub player view, so this fullscreen screen shows no real
        // video, unlike the library's activity, which shows the actual player.
        setContentView(mPlayer);
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent()
                .putExtra(RESULT_STATE_VIDEO_PLAY_AT, mPlayer.getCurrentTimeSeconds())
                .putExtra(RESULT_STATE_PLAYER_STATE, mPlayer.getPlayerState().name()));
        super.finish();
    }
}
