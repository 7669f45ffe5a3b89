/*
 * Looks up the preferences file anew on every call through AnswerTracker.sContext, so entries are
 * reachable only once the tracker has set that context; a save made before then is dropped, not
 * queued.
 */
package app.answer.track.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.answer.track.AnswerTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tracker's persistent key/value pairs, kept in a preferences file of the initialised
 * tracker's context; without a context nothing is read or written.
 */
public final class KeyValueStore {
  private static final String PREF_NAME = "answer_track_store";

  public static final class Entry {
    private final String key;
    private final String value;

    Entry(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }
  }

  private static SharedPreferences prefs() {
    Context context = AnswerTracker.sContext;
    return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  public static List<Entry> getEntries() {
    List<Entry> entries = new ArrayList<>();
    SharedPreferences sp = prefs();
    if (sp != null) {
      for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
        // Values become text through String.valueOf, so a non-string entry gives its toString
        // form.
        entries.add(new Entry(e.getKey(), String.valueOf(e.getValue())));
      }
    }
    return entries;
  }

  public static void save(String key, String value) {
    SharedPreferences sp = prefs();
    if (sp != null) {
      // apply updates memory at once and writes to disk in the background; a null value removes
      // the key.
      sp.edit().putString(key, value).apply();
    }
  }
}
