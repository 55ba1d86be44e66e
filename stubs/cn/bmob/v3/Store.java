// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * The table store: {"tables":{name:[row,...]},"currentUser":{row without password}}, kept in memory
 * and written to files/bmob_store.json on each change. Callers lock on Store.class.
 */
final class Store {
    static final Gson GSON = new Gson();
    static final String USER = "_User";
    private static File file;
    private static JsonObject root;

    private Store() {
    }

    static synchronized void open(Context ctx) {
        file = new File(ctx.getApplicationContext().getFilesDir(), "bmob_store.json");
        root = new JsonObject();
        BmobRealTimeData.reset();
        try {
            if (file.exists()) {
                root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        if (!root.has("tables")) root.add("tables", new JsonObject());
    }

    /** The live rows of a table. */
    static synchronized List<JsonObject> table(Context ctx, String name) {
        if (root == null) open(ctx);
        JsonObject tables = root.getAsJsonObject("tables");
        if (!tables.has(name)) tables.add(name, new JsonArray());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : tables.getAsJsonArray(name)) rows.add(e.getAsJsonObject());
        return rows;
    }

    static synchronized void add(Context ctx, String name, JsonObject row) {
        table(ctx, name);
        root.getAsJsonObject("tables").getAsJsonArray(name).add(row);
    }

    static synchronized boolean remove(Context ctx, String name, String objectId) {
        JsonObject row = find(ctx, name, objectId);
        return row != null && root.getAsJsonObject("tables").getAsJsonArray(name).remove(row);
    }

    static synchronized JsonObject find(Context ctx, String name, String objectId) {
        for (JsonObject row : table(ctx, name)) {
            if (objectId != null && objectId.equals(str(row, "objectId"))) return row;
        }
        return null;
    }

    static synchronized JsonObject currentUser(Context ctx) {
        if (root == null) open(ctx);
        JsonElement u = root.get("currentUser");
        return u == null || u.isJsonNull() ? null : u.getAsJsonObject();
    }

    static synchronized void setCurrentUser(Context ctx, JsonObject user) {
        if (root == null) open(ctx);
        root.add("currentUser", user);
        commit(null, null);
    }

    /** Writes the store; a changed row is also sent to the subscribed realtime listeners. */
    static synchronized void commit(String name, JsonObject row) {
        try {
            // The whole store is rewritten to the local file on each change. The Bmob SDK sends
            // changes to its cloud server instead, so in this stub nothing leaves the device.
            Files.write(file.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        // In this stub, only rows changed through this process reach realtime listeners. Bmob's
        // realtime data service also pushes changes that other clients make on the server.
        if (row != null) BmobRealTimeData.changed(name, out(name, row));
    }

    /** A row as handed to the app: users lose their password. */
    static JsonObject out(String name, JsonObject row) {
        if (!USER.equals(name)) return row;
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** 0 when the user fields may be written to the row objectId (null for a new row), else the error code. */
    static synchronized int checkUser(Context ctx, JsonObject fields, String objectId) {
        String name = str(fields, "username");
        String phone = str(fields, "mobilePhoneNumber");
        String email = str(fields, "email");
        if (phone != null && !phone.isEmpty() && !phone.matches("(\\+86)?1\\d{10}")) return 301;
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return 301;
        for (JsonObject row : table(ctx, USER)) {
            if (str(row, "objectId").equals(objectId)) continue;
            if (name != null && name.equals(str(row, "username"))) return 202;
            if (phone != null && !phone.isEmpty() && phone.equals(str(row, "mobilePhoneNumber"))) return 209;
            if (email != null && !email.isEmpty() && email.equals(str(row, "email"))) return 203;
        }
        return 0;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Missing and null sort first; two numbers compare as numbers, anything else as text. */
    static int compare(JsonElement a, JsonElement b) {
        boolean an = a == null || a.isJsonNull();
        boolean bn = b == null || b.isJsonNull();
        if (an || bn) return an == bn ? 0 : an ? -1 : 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return text(a).compareTo(text(b));
    }

    static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String tableOf(Class<?> cls) {
        return BmobUser.class.isAssignableFrom(cls) ? USER : cls.getSimpleName();
    }

    /** The class argument of an anonymous listener such as new FindListener<TbVote>() {...}. */
    static Class<?> typeArg(Object listener) {
        ParameterizedType t = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<?>) t.getActualTypeArguments()[0];
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    static String now() {
        // Timestamps made here come from the device clock and time zone. Bmob assigns such times
        // on its server.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Posts onSuccess (code 0) or onFailure(code, msg) to a Save/Update/DeleteListener, if any. */
    static void reply(final Object l, final int code) {
        if (l == null) return;
        final String msg = message(code);
        post(() -> {
            if (l instanceof SaveListener) {
                if (code == 0) ((SaveListener) l).onSuccess();
                else ((SaveListener) l).onFailure(code, msg);
            } else if (l instanceof UpdateListener) {
                if (code == 0) ((UpdateListener) l).onSuccess();
                else ((UpdateListener) l).onFailure(code, msg);
            } else if (code == 0) {
                ((DeleteListener) l).onSuccess();
            } else {
                ((DeleteListener) l).onFailure(code, msg);
            }
        });
    }

    static String message(int code) {
        switch (code) {
            case 101: return "object not found, or username or password incorrect";
            case 202: return "username already taken";
            case 203: return "email already taken";
            case 209: return "mobile phone number already taken";
            case 210: return "old password incorrect";
            case 301: return "invalid mobile phone number or email";
            default: return "error " + code;
        }
    }

    static void merge(JsonObject into, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) into.add(e.getKey(), e.getValue());
    }
}
