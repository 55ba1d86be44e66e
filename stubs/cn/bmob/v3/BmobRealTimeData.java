// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.bmob.v3.listener.ValueEventListener;

/** Every save or update of a row in a subscribed table is posted to onDataChange as "updateTable". */
public class BmobRealTimeData {
    private static final List<BmobRealTimeData> STARTED = new CopyOnWriteArrayList<>();
    private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());
    private volatile ValueEventListener listener;

    public void start(Context ctx, final ValueEventListener l) {
        listener = l;
        if (!STARTED.contains(this)) STARTED.add(this);
        Store.post(() -> l.onConnectCompleted());
    }

    public boolean isConnected() {
        return STARTED.contains(this);
    }

    public void subTableUpdate(String table) {
        tables.add(table);
    }

    public void unsubTableUpdate(String table) {
        tables.remove(table);
    }

    static void reset() {
        STARTED.clear();
    }

    /**
     * Only saves and updates made through this store in the same process reach listeners, unlike
     * the SDK, which gets changes from its server over a connection.
     */
    static void changed(String table, JsonObject row) {
        for (BmobRealTimeData d : STARTED) {
            final ValueEventListener l = d.listener;
            if (!d.tables.contains(table) || l == null) continue;
            final JSONObject msg = new JSONObject();
            try {
                msg.put("action", "updateTable");
                msg.put("tableName", table);
                msg.put("data", new JSONObject(row.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Store.post(() -> l.onDataChange(msg));
        }
    }
}
