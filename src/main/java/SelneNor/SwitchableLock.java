package SelneNor;

import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class allows clients to lock in one of two modes; in-memory mode
 * or on-disk (file locking) mode.
 */
public class SwitchableLock {

    public static final int MODE_MEMORY = 0;
    public static final int MODE_FILE   = 1;

    /**
     * The mode is fixed at construction. Any value other than MODE_FILE gets the in-memory locks.
     */
    private int mode;

    // A lock that works for files
    private FileLock fileLock;

    // Locks that work in memory
    private Lock readLock = null;
    private Lock writeLock = null;


    /**
     * Construct a lock.
     */
    public SwitchableLock() {
        this(MODE_MEMORY, null);
    }


    /**
     * Construct a lock, with a given mode.
     */
    public SwitchableLock(int mode, String lockFilePath) {
        this.mode = mode;

        // Only one set of locks is created, so fileLock is null in memory mode and
        // readLock/writeLock are null in file mode.
        if (this.mode == MODE_FILE) {
            fileLock = new FileLock(lockFilePath);
        }
        else {
            // Both locks come from one ReentrantReadWriteLock. Readers share it, while a writer
            // excludes readers and other writers. A thread holding the read lock cannot then take
            // the write lock.
            ReadWriteLock locks = new ReentrantReadWriteLock();
            readLock = locks.readLock();
            writeLock = locks.writeLock();
        }
    }


    /**
     * Lock for a read operation.
     */
    public void lockRead() throws QbException3 {
        lockRead(1000);
    }


    /**
     * Lock for a read operation.
     */
    public void lockRead(int timeout) throws QbException3 {

        if (mode == MODE_FILE) {
            fileLock.lockRead();
        }
        else {
            readLock.lock();
        }

    } // end lockRead


    /**
     * Release a read lock.
     */
    public void unlockRead() throws QbException3 {

        if (mode == MODE_FILE) {
            fileLock.unlockRead();
        }
        else {
            // In memory mode, unlock must be called by the thread that locked; otherwise
            // ReentrantReadWriteLock throws IllegalMonitorStateException.
            readLock.unlock();
        }

    } // end unlockRead


    /**
     * Lock for a write operation.
     */
    public void lockWrite() throws QbException3 {
        lockWrite(1000);
    }


    /**
     * Lock for a write operation.
     */
    public void lockWrite(int timeout) throws QbException3 {

        if (mode == MODE_FILE) {
            fileLock.lockWrite();
        }
        else {
            writeLock.lock();
        }

    } // end lockWrite


    /**
     * Release a write lock.
     */
    public void unlockWrite() throws QbException3 {

        if (mode == MODE_FILE) {
            fileLock.unlockWrite();
        }
        else {
            writeLock.unlock();
        }

    } // end unlockWrite


    /**
     * Returns the error set on the lock.
     */
    public QbException3 getError() {
        // In memory mode this always returns null.
        if (mode == MODE_FILE && fileLock != null) {
            return fileLock.getError();
        }
        return null;
    }


    /**
     * Gets the random access file for the lockfile.
     */
    public RandomAccessFile getFile() {
        // There is no file in memory mode, so this returns null there.
        if (mode == MODE_FILE) {
            return fileLock.getFile();
        }
        return null;
    }


} // end SwitchableLock
