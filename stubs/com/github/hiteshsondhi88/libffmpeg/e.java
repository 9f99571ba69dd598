// Stand-in for the FFmpeg library's command response handler.
package com.github.hiteshsondhi88.libffmpeg;

public class e {
  public void a_() {}
  public void c(String line) {}
  public void b(String output) {}
  public void a(String output) {}
  public void b() {}
}
