package SelneNor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

/**
 * A read/write lock shared between processes through a lock file: readers hold a shared lock
 * on the file, a writer an exclusive one. A failure is kept and reported by {@link #getError()}.
 */
public class FileLock {
  private final String path;
  private RandomAccessFile file;
  private java.nio.channels.FileLock lock;
  private QbException3 error;

  public FileLock(String path) {
    this.path = path;
  }

  public void lockRead() throws QbException3 {
    acquire(true);
  }

  public void lockWrite() throws QbException3 {
    acquire(false);
  }

  public void unlockRead() throws QbException3 {
    releaseLock();
  }

  public void unlockWrite() throws QbException3 {
    releaseLock();
  }

  public QbException3 getError() {
    return error;
  }

  /** The lock file, open while a lock is held. */
  public RandomAccessFile getFile() {
    return file;
  }

  private synchronized void acquire(boolean shared) throws QbException3 {
    try {
      if (file == null) {
        File f = new File(path);
        if (f.getParentFile() != null) {
          f.getParentFile().mkdirs();
        }
        file = new RandomAccessFile(f, "rw");
      }
      FileChannel channel = file.getChannel();
      lock = channel.lock(0L, Long.MAX_VALUE, shared);
      error = null;
    } catch (IOException | OverlappingFileLockException e) {
      error = new QbException3("FileLock", "Unable to lock [" + path + "]: " + e.getMessage());
      throw error;
    }
  }

  private synchronized void releaseLock() throws QbException3 {
    try {
      if (lock != null) {
        lock.release();
        lock = null;
      }
      if (file != null) {
        file.close();
        file = null;
      }
    } catch (IOException e) {
      error = new QbException3("FileLock", "Unable to unlock [" + path + "]: " + e.getMessage());
      throw error;
    }
  }
}
