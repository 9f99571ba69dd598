/*
 * Lists smaller sizes a video can be scaled to, with the width kept even.
 */
package com.dallavan.videoeditorv2.helper;

public class ResolutionUtil {
  private static final int[] HEIGHTS = {2160, 1440, 1080, 720, 480, 360, 240, 144};

  // "WxH" sizes separated by spaces: the original, then the smaller common heights at the same aspect ratio
  public static String getResolutions(int height, int width) {
    StringBuilder sizes = new StringBuilder(width + "x" + height);
    for (int h : HEIGHTS) {
      if (h < height) {
        // Only heights strictly below the input count, and the width is rounded to an even number:
        // 1920x1080 gives "1920x1080 1280x720 854x480 640x360 426x240 256x144".
        sizes.append(' ').append(Math.round(width * h / (2f * height)) * 2).append('x').append(h);
      }
    }
    return sizes.toString();
  }
}
