// Stand-in for the BetterVideoPlayer library's progress callback.
package com.halilibo.bettervideoplayer;

public interface BetterVideoProgressCallback {
  void onVideoProgressUpdate(int position, int duration);
}
