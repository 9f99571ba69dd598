// Stand-in for the FFmpeg Android library: runs Debian's ffmpeg program.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FFmpeg {
  private static FFmpeg instance;
  private Process process;
  private boolean running, stopped;

  public static FFmpeg getInstance(Context context) {
    if (instance == null) instance = new FFmpeg();
    return instance;
  }

  public synchronized void execute(String[] args, ExecuteBinaryResponseHandler handler)
      throws FFmpegCommandAlreadyRunningException {
    if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
    running = true;
    stopped = false;
    Handler main = new Handler(Looper.getMainLooper());
    main.post(handler::onStart);
    new Thread(() -> {
      StringBuilder out = new StringBuilder();
      String error = null;
      try {
        String[] cmd = new String[args.length + 1];
        // This runs the ffmpeg program found on the system path. The library instead runs the
        // binary it installs into the app's files with loadBinary, a step this stub never needs.
        cmd[0] = "ffmpeg";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        synchronized (this) {
          process = p;
          if (stopped) p.destroyForcibly();
        }
        Reader reader = new InputStreamReader(p.getInputStream());
        StringBuilder line = new StringBuilder();
        for (int c = reader.read(); ; c = reader.read()) {
          if (c == -1 || c == '\n' || c == '\r') {
            String s = line.toString();
            if (!s.isEmpty()) main.post(() -> handler.onProgress(s));
            line.setLength(0);
            if (c == -1) break;
          } else {
            line.append((char) c);
          }
          out.append((char) c);
        }
        if (p.waitFor() != 0) error = out.toString();
      } catch (IOException | InterruptedException ex) {
        error = ex.getMessage();
      }
      synchronized (this) {
        running = false;
        process = null;
      }
      String result = error;
      main.post(() -> {
        if (result == null) handler.onSuccess(out.toString());
        else handler.onFailure(result);
        handler.onFinish();
      });
    }).start();
  }

  public synchronized boolean isFFmpegCommandRunning() { return running; }

  public synchronized boolean killRunningProcesses() {
    stopped = true;
    if (process != null) process.destroyForcibly();
    return running;
  }
}
