// Stand-in for the NiceVideoPlayer library's player class (only its listener interface is used).
package com.xiao.nicevideoplayer;

public class NiceVideoPlayer {
  public interface a_2 {
    void a(long position);
    void b(long position);
  }
}
