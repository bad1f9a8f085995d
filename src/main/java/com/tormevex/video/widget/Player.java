package com.tormevex.video.widget;

/**
 * 播放器，回调 VideoPlayerListener 时传入
 */
public interface Player {
}
