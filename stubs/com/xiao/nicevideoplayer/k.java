// Stand-in for a NiceVideoPlayer library class (only its listener interface is used).
package com.xiao.nicevideoplayer;

public class k {
  public interface a_2 {
    void k();
    void n();
    void o();
    void p();
    void q();
  }
}
