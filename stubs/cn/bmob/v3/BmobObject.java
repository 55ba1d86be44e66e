// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/** A row: the non-null fields (through Gson) plus the setValue keys, in the table of its class. */
public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;
    private transient String tableName;
    private transient Map<String, Object> values;

    public BmobObject() {
    }

    public BmobObject(String tableName) {
        this.tableName = tableName;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setValue(String key, Object value) {
        if (values == null) values = new LinkedHashMap<>();
        values.put(key, value);
    }

    /**
     * Unlike the SDK, which sends the row over the network in the background, the row is written
     * to the local file on the calling thread before this returns; only the listener call is
     * posted to the main thread.
     */
    public void save(Context ctx, SaveListener l) {
        Store.reply(l, insert(ctx));
    }

    public void save(Context ctx) {
        insert(ctx);
    }

    public void update(Context ctx, String objectId, UpdateListener l) {
        Store.reply(l, change(ctx, objectId));
    }

    public void delete(Context ctx, String objectId, DeleteListener l) {
        int code;
        synchronized (Store.class) {
            code = Store.remove(ctx, table(), objectId) ? 0 : 101;
            if (code == 0) Store.commit(null, null);
        }
        Store.reply(l, code);
    }

    public void insertBatch(Context ctx, List<BmobObject> list, SaveListener l) {
        int code = 0;
        for (BmobObject o : list) code = Math.max(code, o.insert(ctx));
        Store.reply(l, code);
    }

    public void updateBatch(Context ctx, List<BmobObject> list, UpdateListener l) {
        int code = 0;
        for (BmobObject o : list) code = Math.max(code, o.change(ctx, o.objectId));
        Store.reply(l, code);
    }

    public void deleteBatch(Context ctx, List<BmobObject> list, DeleteListener l) {
        synchronized (Store.class) {
            for (BmobObject o : list) Store.remove(ctx, o.table(), o.objectId);
            Store.commit(null, null);
        }
        Store.reply(l, 0);
    }

    String table() {
        return tableName != null ? tableName : Store.tableOf(getClass());
    }

    /** The fields to write: non-null fields and setValue keys, without the system columns. */
    JsonObject fields() {
        JsonObject o = Store.GSON.toJsonTree(this).getAsJsonObject();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                o.add(e.getKey(), Store.GSON.toJsonTree(e.getValue()));
            }
        }
        o.remove("objectId");
        o.remove("createdAt");
        o.remove("updatedAt");
        return o;
    }

    /** Adds this object as a new row and fills objectId, createdAt and updatedAt; 0 or an error code. */
    int insert(Context ctx) {
        synchronized (Store.class) {
            String table = table();
            JsonObject row = fields();
            if (Store.USER.equals(table)) {
                int code = Store.checkUser(ctx, row, null);
                if (code != 0) return code;
            }
            objectId = Store.newId();
            createdAt = Store.now();
            updatedAt = createdAt;
            row.addProperty("objectId", objectId);
            row.addProperty("createdAt", createdAt);
            row.addProperty("updatedAt", updatedAt);
            Store.add(ctx, table, row);
            Store.commit(table, row);
            return 0;
        }
    }

    /** Writes this object's fields onto row id, and onto the current user when it is that row. */
    int change(Context ctx, String id) {
        synchronized (Store.class) {
            String table = table();
            JsonObject row = Store.find(ctx, table, id);
            if (row == null) return 101;
            JsonObject fields = fields();
            if (Store.USER.equals(table)) {
                int code = Store.checkUser(ctx, fields, id);
                if (code != 0) return code;
            }
            fields.addProperty("updatedAt", Store.now());
            Store.merge(row, fields);
            JsonObject user = Store.currentUser(ctx);
            if (Store.USER.equals(table) && user != null && id.equals(Store.str(user, "objectId"))) {
                Store.merge(user, Store.out(table, fields));
            }
            Store.commit(table, row);
            return 0;
        }
    }
}
