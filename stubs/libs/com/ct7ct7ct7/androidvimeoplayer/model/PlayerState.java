// Stand-in for com.ct7ct7ct7.androidvimeoplayer.model.PlayerState (Android-VimeoPlayer 1.0.5, not served here).
package com.ct7ct7ct7.androidvimeoplayer.model;

public enum PlayerState {
    UNKNOWN, READY, PLAYING, PAUSED
}
