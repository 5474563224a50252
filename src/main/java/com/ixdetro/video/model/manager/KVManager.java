/*
 * Keeps a process-wide string map in one lazily created instance, read and written by static
 * synchronized methods under the KVManager class lock. init loads a previously saved map from a
 * file on a background task and merges it in when the task completes. save writes the current map
 * back the same way. The like-record helpers use the map as a set, keyed on the device ID joined
 * with an item ID.
 */
package com.ixdetro.video.model.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.util.HashMap;

/**
 * 本地保存记录管理类
 */
public class KVManager {
  /**
   * The static methods, init and save change or read it under the KVManager class lock.
   */
  private HashMap<String, String> mHashMap = new HashMap<String, String>();

  /**
   * The holder class defers creating the instance until first use, and JVM class initialisation
   * yields a single instance.
   */
  private static class KVManagerHolder {
    public static final KVManager sInstance = new KVManager();
  }

  private static KVManager getInstance() {
    return KVManagerHolder.sInstance;
  }

  private static final String sManagerPath = "kv_manager_path";
  private static final String tag = KVManager.class.getSimpleName();

  public synchronized static boolean containsKey(String key) {
    return getInstance() == null || getInstance().getHashMap() == null ? false : getInstance().getHashMap()
        .containsKey(key);
  }

  public synchronized static void put(String key, String value) {
    if (getInstance() != null && getInstance().getHashMap() != null) {
      getInstance().getHashMap().put(key, value);
    }
  }

  public synchronized static String get(String key) {
    return getInstance() == null || getInstance().getHashMap() == null ? null : getInstance().getHashMap()
        .get(key);
  }

  @SuppressWarnings("unchecked")
  public synchronized static void init(final Context context) {
    new AsyncTask<Void, Void, HashMap<String, String>>() {
      protected HashMap<String, String> doInBackground(Void... arg0) {
        try {
          LogUtil.i(tag, "init start");
          HashMap<String, String> map = (HashMap<String, String>) FileUtil.unSerializableFromFile(context, sManagerPath);
          LogUtil.i(tag, "init end map = " + map);
          return map;
        } catch (Exception e) {
          e.printStackTrace();
        } catch (Error e) {
          e.printStackTrace();
        }
        return null;
      };

      @Override
      protected void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        // A failed or missing load gives null and leaves the map unchanged. putAll lets file
        // values overwrite any entry with the same key that was put before loading finished.
        if (result != null) {
          synchronized (KVManager.class) {
            getInstance().getHashMap().putAll(result);
          }
        }
      }
    }.execute();
  }

  /**
   * The write runs later and serializes whatever the map holds at that moment, under the same lock
   * as put, so the map does not change while it is written.
   */
  public synchronized static void save(final Context context) {
    new AsyncTask<Void, Void, Void>() {
      protected Void doInBackground(Void... arg0) {
        try {
          LogUtil.i(tag, "save start");
          synchronized (KVManager.class) {
            FileUtil.serializableToFile(context, sManagerPath, KVManager.getInstance().getHashMap());
          }
          LogUtil.i(tag, "save end");
        } catch (Exception e) {
          e.printStackTrace();
        } catch (Error e) {
          e.printStackTrace();
        }
        return null;
      };
    }.execute();
  }

  public HashMap<String, String> getHashMap() {
    return mHashMap;
  }

  public void setHashMap(HashMap<String, String> hashMap) {
    this.mHashMap = hashMap;
  }

  /**
   * 本地是否已有点赞记录
   * 
   * @param context
   * @param id
   * @return
   */
  public static boolean isUpLocalCache(Context context, String id) {
    boolean rs = false;
    try {
      // The key is the device ID followed directly by the item ID, so "abc" and "42" give "abc42".
      // Any exception or error leaves the result false.
      String key = DeviceUtil.getUniqueID(context) + id;
      rs = KVManager.containsKey(key);
      LogUtil.i(tag, "isUpLocalCache rs = " + rs);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
    return rs;
  }

  /**
   * 点赞事件完成
   * 
   * @param context
   * @param id
   */
  public static void putUpComment(Context context, String id) {
    try {
      String key = DeviceUtil.getUniqueID(context) + id;
      // The empty value is only a marker, since isUpLocalCache checks just for the key. The record
      // stays in memory until save writes it.
      KVManager.put(key, "");
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }
}
