package SelneNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The worker behind an EventLogSink: takes the lines queued in the shared vector and appends
 * them to the log file (UTF-8, one line each). When a maximum size is set and the file would
 * grow past it, the full file is moved aside under its name with the date and time appended,
 * and a new file is begun. The task ends when it is closed or has been idle for a while;
 * the sink starts a new thread for it when more lines arrive.
 */
public class LogWriterTask implements Runnable {
  private static final long IDLE_MILLIS = 2000;
  private static final byte[] NEW_LINE = "\r\n".getBytes();

  private final String path;
  private final long maxSize;
  private final Vector pendingLines;
  private volatile boolean closed;
  private volatile boolean writing;

  public LogWriterTask(String path, long maxSize, Vector pendingLines) {
    this.path = path;
    this.maxSize = maxSize;
    this.pendingLines = pendingLines;
  }

  public void run() {
    while (true) {
      Object[] lines;
      synchronized (pendingLines) {
        long start = System.currentTimeMillis();
        while (pendingLines.size() == 0 && !closed) {
          long left = IDLE_MILLIS - (System.currentTimeMillis() - start);
          if (left <= 0)
            return;
          try {
            pendingLines.wait(left);
          }
          catch (InterruptedException e) {
            return;
          }
        }
        if (pendingLines.size() == 0)
          return;
        lines = pendingLines.toArray();
        pendingLines.clear();
        writing = true;
      }
      try {
        writeLines(lines);
      }
      finally {
        writing = false;
      }
    }
  }

  private void writeLines(Object[] lines) {
    File file = new File(path);
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null && !dir.exists())
      dir.mkdirs();
    OutputStream out = null;
    try {
      long size = file.exists() ? file.length() : 0;
      out = new FileOutputStream(file, true);
      for (int i = 0; i < lines.length; i++) {
        byte[] data = String.valueOf(lines[i]).getBytes("UTF-8");
        long lineSize = data.length + NEW_LINE.length;
        if (maxSize > 0 && size > 0 && size + lineSize > maxSize) {
          out.close();
          rollOver(file);
          out = new FileOutputStream(file, true);
          size = 0;
        }
        out.write(data);
        out.write(NEW_LINE);
        size += lineSize;
      }
    }
    catch (IOException e) {
      // a log that cannot be written is dropped rather than failing the caller
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException e) {
        }
      }
    }
  }

  /** Moves the full log aside as name_yyyyMMdd_HHmmss[_n].ext. */
  private void rollOver(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String ext = dot > 0 ? name.substring(dot) : "";
    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    File target = new File(file.getAbsoluteFile().getParentFile(), base + "_" + stamp + ext);
    for (int n = 1; target.exists(); n++)
      target = new File(file.getAbsoluteFile().getParentFile(), base + "_" + stamp + "_" + n + ext);
    file.renameTo(target);
  }

  public boolean isIdle() {
    return !writing;
  }

  /** Ends the task once the queued lines are written; called holding the lines' lock. */
  public void close() {
    closed = true;
    pendingLines.notifyAll();
  }
}
