/*
 * Keeps catalog responses on disk and coordinates their reload with one ReentrantLock per key. The
 * single instance needs init before any other call, because every file path is resolved under
 * cacheDir. A reload cycle must start and end on the same thread. A lock taken in
 * beginReloadIfExpired can be released only by the thread that holds it, and unlockKey does
 * nothing on any other thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache de catálogos. Catalog responses stored one file per key under files/catalog_cache. A key
 * being reloaded is locked, so concurrent callers of the same catalog wait for the first one.
 */
public final class CacheManager {
  /** A cached catalog is reloaded, when there is network, after one day. */
  private static final long expiryMillis = 24L * 60 * 60 * 1000;
  private static CacheManager instance = null;
  /**
   * Maps keys to their locks. Entries are created on first use and never removed here, so a key
   * always maps to the same lock.
   */
  private final HashMap<String, ReentrantLock> locks = new HashMap<String, ReentrantLock>();
  private File cacheDir;

  private CacheManager() {
  }

  /**
   * Lazy singleton. The method is synchronized so that two threads cannot create separate
   * instances, each with its own lock map.
   */
  public static synchronized CacheManager getInstance() {
    if (instance == null) {
      instance = new CacheManager();
    }
    return instance;
  }

  public final void init(Context context) {
    cacheDir = new File(context.getFilesDir(), "catalog_cache");
    cacheDir.mkdirs();
  }

  /**
   * Synchronized on the manager so that two callers asking for a new key at the same moment get
   * one shared lock rather than two.
   */
  private synchronized ReentrantLock getLock(String key) {
    ReentrantLock lock = locks.get(key);
    if (lock == null) {
      lock = new ReentrantLock();
      locks.put(key, lock);
    }
    return lock;
  }

  private File getFile(String key) throws Exception {
    // URL-encoding keeps any key a single flat file name; for example "a/b c" becomes "a%2Fb+c",
    // so a slash never creates a subdirectory.
    return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
  }

  /**
   * True when the cached copy is to be used: it exists and has not expired, or there is no network.
   * False locks the key: the caller reloads it and then calls writeCache, or unlockKey on failure.
   */
  public final boolean beginReloadIfExpired(String key, boolean networkAvailable) {
    ReentrantLock lock = getLock(key);
    // Blocks while another thread is reloading this key, so this caller afterwards sees the file
    // that thread wrote.
    lock.lock();
    boolean useCache = false;
    try {
      File file = getFile(key);
      // Offline, any existing file is used however old it is. Online, the file must be less than
      // one day old, so a file written 25 hours ago is reloaded. A missing file gives false even
      // offline, so the caller fetches anyway.
      useCache = file.exists()
          && (!networkAvailable || System.currentTimeMillis() - file.lastModified() < expiryMillis);
    } catch (Exception e) {
      Log.e(CacheManager.class.getSimpleName(), "Error checking the cache of " + key);
    }
    // The lock is kept only on the reload path; a true result releases it before returning.
    if (useCache) {
      lock.unlock();
    }
    return useCache;
  }

  /** Stores the reloaded value and unlocks the key. */
  public final void writeCache(String key, StringMap value) {
    try {
      // writeObject requires the StringMap to be Serializable. A successful write also refreshes
      // the file's modification time, which restarts the one-day expiry.
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
      try {
        out.writeObject(value);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      Log.e(CacheManager.class.getSimpleName(), "Error writing the cache of " + key + ": " + e.getMessage());
    } finally {
      // Runs in finally so that waiting callers are released even when the write fails.
      unlockKey(key);
    }
  }

  public final void unlockKey(String key) {
    ReentrantLock lock = getLock(key);
    // The check turns a call from a thread that lacks the lock, or a second call, into a no-op
    // instead of an IllegalMonitorStateException.
    if (lock.isHeldByCurrentThread()) {
      lock.unlock();
    }
  }

  /** The cached value, or null when it cannot be read. */
  public final StringMap readCache(String key) {
    try {
      // Reads without taking the key's lock. Callers use it after beginReloadIfExpired has
      // returned true.
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile(key)));
      try {
        return (StringMap) in.readObject();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Log.e(CacheManager.class.getSimpleName(), "Error reading the cache of " + key + ": " + e.getMessage());
      return null;
    }
  }
}
