// Stand-in for the BetterVideoPlayer library's player event callback.
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {
  void onStopped(BetterVideoPlayer p);
  void onStarted(BetterVideoPlayer p);
  void onPaused(BetterVideoPlayer p);
  void onPreparing(BetterVideoPlayer p);
  void onPrepared(BetterVideoPlayer p);
  void onCompletion(BetterVideoPlayer p);
  void onSeeked(int position, BetterVideoPlayer p);
  void onToggleControls(BetterVideoPlayer p, boolean shown);
  void onBuffering(int percent);
  void onError(BetterVideoPlayer p, Exception e);
}
