/*
 * A concurrent map seeded from KeyValueStore entries when constructed; saveToFile writes every
 * entry back to KeyValueStore as strings and toString renders the map as a JSON object.
 */
package info.calvalio.wkanswerlibrary.uitls;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.answer.track.store.KeyValueStore;

public class JsonConcurrentMap<K, V> extends ConcurrentHashMap<K, V> {


    public static final String CURRENT_MAP = "current_map";


    public JsonConcurrentMap() {

        for (KeyValueStore.Entry sg : KeyValueStore.getEntries()) {
            if (!contains(sg.getKey())) put((K) sg.getKey(), (V) sg.getValue());
        }

    }

    public void saveToFile() {

        if (isEmpty()) {

            return;
        }

        Iterator it = entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry mEntry = (Map.Entry) it.next();

            // Key and value both go through string concatenation, so non-string values are saved
            // in their toString() form.
            KeyValueStore.save(mEntry.getKey() + "", mEntry.getValue() + "");
        }

    }


    /**
     * 生成json字符串(map转为json字符串)
     */
    public String toString() {

        // An empty map gives an empty string rather than "{}"; otherwise a map holding a=1 renders
        // as {"a":1}.
        if (isEmpty())
            return "";

        Iterator it = entrySet().iterator();
        JSONObject jo = new JSONObject();

        while (it.hasNext()) {

            Map.Entry mEntry = (Map.Entry) it.next();
            try {
                jo.put(mEntry.getKey().toString(), mEntry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }


}
