package SelneNor;

import java.net.Socket;
import java.util.Hashtable;

/**
 * Helpers for threads sharing state: waiting on and signalling a lock, tables used by several
 * threads, sockets, and the operations of scripts named in the configuration.
 */
public class ThreadUtil {

  public static Thread currentThread() {
    return Thread.currentThread();
  }

  /** Wakes the threads waiting on a lock; the caller holds the lock. */
  public static void signal(Object lock) {
    lock.notifyAll();
  }

  /** Waits on a lock, held by the caller, for at most a number of milliseconds. */
  public static void waitFor(Object lock, int millis) {
    try {
      lock.wait(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public static Object get(Hashtable table, Object key) {
    synchronized (table) {
      return table.get(key);
    }
  }

  public static void put(Hashtable table, Object key, Object value) {
    synchronized (table) {
      table.put(key, value);
    }
  }

  public static int size(Hashtable table) {
    synchronized (table) {
      return table.size();
    }
  }

  /** The keys of a table, taken at once, to be gone through one after the other. */
  public static ValueSource2 keys(Hashtable table) {
    final java.util.Vector keys;
    synchronized (table) {
      keys = new java.util.Vector(table.keySet());
    }
    return new ValueSource2() {
      private int next = 0;

      public boolean hasValue() {
        return next < keys.size();
      }

      public Object getValue() {
        return keys.get(next++);
      }
    };
  }

  public static String remoteAddress(Socket socket) {
    return socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress();
  }

  public static int remotePort(Socket socket) {
    return socket.getPort();
  }

  /** The operation a configured script entry stands for: an operation, its class or class name. */
  public static Object resolveScript(Object entry) throws QbException3 {
    if (entry == null || entry instanceof Searchable)
      return entry;
    Class type;
    if (entry instanceof Class) {
      type = (Class) entry;
    } else {
      try {
        type = Class.forName(entry.toString());
      } catch (ClassNotFoundException e) {
        throw new QbException3("rsb:call", "The operation class " + entry + " was not found.");
      }
    }
    return ObjectFactory.create(type);
  }
}
