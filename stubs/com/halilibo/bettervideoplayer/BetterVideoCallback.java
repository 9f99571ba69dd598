// Stand-in for the BetterVideoPlayer library's player event callback.
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {
  void a(BetterVideoPlayer p);
  void b(BetterVideoPlayer p);
  void c(BetterVideoPlayer p);
  void d(BetterVideoPlayer p);
  void e(BetterVideoPlayer p);
  void f(BetterVideoPlayer p);
  void a(int position, BetterVideoPlayer p);
  void onToggleControls(BetterVideoPlayer p, boolean shown);
  void onBuffering(int percent);
  void onError(BetterVideoPlayer p, Exception e);
}
