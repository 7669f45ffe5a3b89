/*
 * Collects analytics events (clicks, page opens and closes, shows, traces) as maps in a shared
 * static queue and writes them in batches to TrackLogDb as JSON lines. init must run first: it
 * sets the context every tracking call checks, creates the persistent key-value store and stores
 * the app id. Each event is a copy of the caller's parameters tagged with a report_type. Once ten
 * are queued they are serialized with the persistent pairs underneath, and flush writes whatever
 * is queued. Two bounded histories collect position codes from certain clicks and are attached to
 * matching trace events.
 */
package app.answer.track;

import android.content.Context;
import android.text.TextUtils;

import app.answer.config.AnswerConfig;
import app.answer.track.db.TrackLogDb;
import info.calvalio.wkanswerlibrary.uitls.BoundedHistory;
import info.calvalio.wkanswerlibrary.uitls.JsonConcurrentMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnswerTracker {
  /**
   * Fed by clicks on three specific item codes and read back by wkr270101 traces.
   */
  static BoundedHistory sHighFreqPosQueue = new BoundedHistory(10);
  /**
   * Fed by zlr210102 clicks and read back by wkr250101 traces.
   */
  static BoundedHistory sLowFreqPosQueue = new BoundedHistory(2);
  public static Context sContext;

  public static long sPageEndTime;

  public static List<HashMap<String, Object>> sEventQueue = new ArrayList<>();

  /**
   * Zero until the first page open; page close uses it to compute staytime.
   */
  public static long sPageStartTime;

  public static JsonConcurrentMap<String, Object> sPersistentStore;

  public static String sLastPage = "";

  /**
   * Only putPersistent calls this; the track methods return silently instead of throwing.
   */
  public static void checkInitialized() {
    if (sContext == null) {
      throw new IllegalStateException("wkAnswer must be initialized.");
    }
  }


  public static void flush() {
    flushQueue(0);
  }

  /**
   * The context is set before setAppId so the rest of initialization runs after it.
   */
  public static void init(Context context, boolean debug, String appId) {
    sContext =  context;
    sLastPage = "";
    sPersistentStore = new JsonConcurrentMap<>();
    AnswerConfig.getInstance().setAppId(appId);
    setDebugMode(debug);
  }


  public static void setDebugMode(boolean debug) {
  }

  /**
   * Every exception, including the one for a missing init, is swallowed, so calls before init and
   * with empty keys do nothing. Each accepted put also saves the store to file.
   */
  public static void putPersistent(String key, String value) {
    try {
      checkInitialized();
      if (TextUtils.isEmpty(key)) {
        return;
      }
      // put str and save to file
      sPersistentStore.put(key, value);
      sPersistentStore.saveToFile();
    } catch (Exception ignored) {
    }
  }

  public static void trackClick(String pageCode, HashMap<String, Object> params) {
    if (TextUtils.isEmpty(pageCode) || sContext == null) {
      return;
    }
    // params must be non-null. The shallow clone keeps the puts and removes below off the caller's
    // map.
    HashMap<String, Object> mapCopy = (HashMap<String, Object>) params.clone();
    // Absent codes become empty strings; a key present with a null value would throw here.
    String itemCode = mapCopy.containsKey("itemcode") ? mapCopy.get("itemcode").toString() : "";
    String posCode = mapCopy.containsKey("poscode") ? mapCopy.get("poscode").toString() : "";
    if (itemCode.equals("zlr190202") || itemCode.equals("zlr190301") || itemCode.equals("zlr210101")) {
      sHighFreqPosQueue.push(posCode);
    }
    if (itemCode.equals("zlr210102")) {
      sLowFreqPosQueue.push(posCode);
    }
    mapCopy.put("report_type", "click");
    // Only pv events carry an action type; open and close set it themselves.
    if (mapCopy.containsKey("actiontype")) {
      mapCopy.remove("actiontype");
    }
    sEventQueue.add(mapCopy);
    autoFlush();
  }

  public static void trackPageClose(String pageCode, HashMap<String, Object> params) {
    if (TextUtils.isEmpty(pageCode) || sContext == null) {
      return;
    }
    HashMap<String, Object> mapCopy = (HashMap<String, Object>) params.clone();
    sPageEndTime = System.currentTimeMillis();
    mapCopy.put("report_type", "pv");
    mapCopy.put("actiontype", "close");
    mapCopy.put("prepagecode", "");
    // Example: an open at 1000 ms and a close at 4500 ms give staytime 3500. The start is never
    // reset, so a close without a new open reuses the old start.
    if (sPageStartTime > 0L) {
      mapCopy.put("starttime", sPageStartTime);
      mapCopy.put("staytime", sPageEndTime - sPageStartTime);
    }
    mapCopy.put("endtime", sPageEndTime);
    sEventQueue.add(mapCopy);
    autoFlush();
    sLastPage = pageCode;
  }

  /**
   * Builds a fresh map instead of copying caller params; itemCode must be non-null for the
   * comparisons below. ext is first set empty and then overwritten by the argument.
   */
  public static void addTraceEvent(String prePageCode, String pageCode, String itemCode, String posCode, String ext, String sex) {
    if (sContext == null) {
      return;
    }
    HashMap<String, Object> mapCopy = new HashMap<>();
    mapCopy.put("pagecode", pageCode);
    mapCopy.put("sex", sex);
    mapCopy.put("bookid", "");
    mapCopy.put("ext", "");
    mapCopy.put("prepagecode", prePageCode);
    mapCopy.put("host", "");
    mapCopy.put("path", "");
    mapCopy.put("referer", "");
    mapCopy.put("useragent", "");
    mapCopy.put("query", "");
    mapCopy.put("logtype", "native");
    mapCopy.put("itemcode", itemCode);
    mapCopy.put("poscode", posCode);
    mapCopy.put("ext", ext);
    mapCopy.put("report_type", "trace");
    // Attaches the matching position history, joined in reverse order.
    if (itemCode.equals("wkr270101")) {
      mapCopy.put("src", sHighFreqPosQueue.joinReversed());
    } else if (itemCode.equals("wkr250101")) {
      mapCopy.put("src", sLowFreqPosQueue.joinReversed());
    }
    if (mapCopy.containsKey("actiontype")) {
      mapCopy.remove("actiontype");
    }
    sEventQueue.add(mapCopy);
    autoFlush();
  }

  /**
   * Trace events raised this way carry empty page codes.
   */
  public static void trackTrace(String itemCode, String posCode, String ext, String sex) {
    addTraceEvent("", "", itemCode, posCode, ext, sex);
  }

  public static void trackPageOpen(String pageCode, HashMap<String, Object> params) {
    if (TextUtils.isEmpty(pageCode) || sContext == null) {
      return;
    }
    HashMap<String, Object> mapCopy = (HashMap<String, Object>) params.clone();
    // Recorded so a later close can compute stay time; the open event itself reports zero stay and
    // end times.
    sPageStartTime = System.currentTimeMillis();
    mapCopy.put("report_type", "pv");
    mapCopy.put("actiontype", "open");
    mapCopy.put("starttime", sPageStartTime);
    mapCopy.put("staytime", 0);
    mapCopy.put("endtime", 0);
    sEventQueue.add(mapCopy);
    autoFlush();
  }

  public static void trackShow(String pageCode, HashMap<String, Object> params) {
    if (TextUtils.isEmpty(pageCode) || sContext == null) {
      return;
    }
    HashMap<String, Object> mapCopy = (HashMap<String, Object>) params.clone();
    mapCopy.put("report_type", "show");
    if (mapCopy.containsKey("actiontype")) {
      mapCopy.remove("actiontype");
    }
    sEventQueue.add(mapCopy);
    autoFlush();
  }

  /**
   * With nine events queued nothing is written; the tenth event triggers a write of all ten and
   * empties the queue.
   */
  private static void autoFlush() {
    flushQueue(10);
  }

  /**
   * Once the queue holds at least size events, writes each as one JSON line, with the persistent
   * pairs, to TrackLogDb, where WkLogService picks them up, and empties the queue.
   */
  private static void flushQueue(int size) {
    // Even flush, with size 0, skips an empty queue, so no empty batch is inserted.
    if (sEventQueue.isEmpty() || sEventQueue.size() < size) {
      return;
    }
    List<String> lines = new ArrayList<>();
    for (HashMap<String, Object> event : sEventQueue) {
      // Persistent pairs go in first, so event keys win: a persistent sex "m" under an event sex
      // "f" gives "f".
      HashMap<String, Object> line = new HashMap<String, Object>(sPersistentStore);
      line.putAll(event);
      lines.add(new JSONObject(line).toString());
    }
    // The queue is emptied before the database write is made.
    sEventQueue.clear();
    TrackLogDb.insertLogs(sContext, lines);
  }
}
