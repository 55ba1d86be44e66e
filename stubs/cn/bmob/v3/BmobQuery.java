// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.FindStatisticsListener;
import cn.bmob.v3.listener.SQLQueryListener;

/** A query over the store; the row class comes from the listener's type argument. */
public class BmobQuery<T> {
    private static final Pattern SQL = Pattern.compile(
            "\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*(?:=\\s*\\?|IN\\s*\\([\\s?,]*\\)))?\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE);
    private final List<Object[]> wheres = new ArrayList<>();
    private List<BmobQuery<T>> ors;
    private String order;
    private int skip;
    /**
     * A negative limit means no cap here. The SDK returns at most 10 rows when setLimit is not
     * called.
     */
    private int limit = -1;
    private String[] sums = {};
    private String[] groups = {};
    private String sql;
    private Object[] params = {};

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return where("=", key, value);
    }

    public BmobQuery<T> addWhereNotEqualTo(String key, Object value) {
        return where("!=", key, value);
    }

    public BmobQuery<T> addWhereContains(String key, String value) {
        return where("contains", key, value);
    }

    public BmobQuery<T> addWhereGreaterThanOrEqualTo(String key, Object value) {
        return where(">=", key, value);
    }

    public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
        return where("<=", key, value);
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Whole rows are returned. */
    public BmobQuery<T> addQueryKeys(String keys) {
        // The SDK returns only the listed columns; this stub ignores the argument.
        return this;
    }

    public BmobQuery<T> or(List<BmobQuery<T>> queries) {
        ors = queries;
        return this;
    }

    public BmobQuery<T> sum(String[] columns) {
        sums = columns;
        return this;
    }

    public BmobQuery<T> groupby(String[] columns) {
        groups = columns;
        return this;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public void setPreparedParams(Object[] params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(Context ctx, final FindListener<T> l) {
        Class<T> cls = (Class<T>) Store.typeArg(l);
        final List<T> list = new ArrayList<>();
        synchronized (Store.class) {
            String table = Store.tableOf(cls);
            List<JsonObject> rows = select(Store.table(ctx, table));
            for (JsonObject row : rows) list.add(Store.GSON.fromJson(Store.out(table, row), cls));
        }
        Store.post(() -> l.onSuccess(list));
    }

    public void count(Context ctx, Class<T> cls, final CountListener l) {
        int n = 0;
        synchronized (Store.class) {
            for (JsonObject row : Store.table(ctx, Store.tableOf(cls))) if (matches(row)) n++;
        }
        final int count = n;
        Store.post(() -> l.onSuccess(count));
    }

    /** Hands a JSON array: per group its groupby values and "_sum" + Column for each sum column. */
    public void findStatistics(Context ctx, Class<?> cls, final FindStatisticsListener l) {
        final JsonArray result = new JsonArray();
        synchronized (Store.class) {
            Map<String, JsonObject> byGroup = new LinkedHashMap<>();
            for (JsonObject row : Store.table(ctx, Store.tableOf(cls))) {
                if (!matches(row)) continue;
                JsonObject group = new JsonObject();
                for (String g : groups) group.add(g, row.has(g) ? row.get(g) : JsonNull.INSTANCE);
                String key = group.toString();
                if (!byGroup.containsKey(key)) {
                    for (String s : sums) group.addProperty(sumKey(s), 0.0);
                    byGroup.put(key, group);
                    result.add(group);
                }
                group = byGroup.get(key);
                for (String s : sums) {
                    JsonElement v = row.get(s);
                    if (v == null || v.isJsonNull()) continue;
                    group.addProperty(sumKey(s), group.get(sumKey(s)).getAsDouble() + v.getAsDouble());
                }
            }
        }
        Store.post(() -> l.onSuccess(result));
    }

    /** Takes SELECT * FROM table [WHERE col = ? | WHERE col IN (?,...)]. */
    @SuppressWarnings("unchecked")
    public void doSQLQuery(Context ctx, final SQLQueryListener<T> l) {
        Class<T> cls = (Class<T>) Store.typeArg(l);
        Matcher m = SQL.matcher(sql == null ? "" : sql);
        // Only the one form in SQL is accepted and anything else fails with code 9015, whereas the
        // SDK takes a much wider query language.
        if (!m.matches()) {
            final BmobException e = new BmobException(9015, "unsupported SQL: " + sql);
            Store.post(() -> l.done(null, e));
            return;
        }
        String table = m.group(1);
        String column = m.group(2);
        final List<T> list = new ArrayList<>();
        synchronized (Store.class) {
            for (JsonObject row : Store.table(ctx, table)) {
                boolean hit = column == null;
                for (Object p : params == null ? new Object[0] : params) {
                    hit |= Store.compare(row.get(column), Store.GSON.toJsonTree(p)) == 0;
                }
                if (hit) list.add(Store.GSON.fromJson(Store.out(table, row), cls));
            }
        }
        Store.post(() -> l.done(new BmobQueryResult<>(list), null));
    }

    private BmobQuery<T> where(String op, String key, Object value) {
        JsonElement v = value instanceof BmobDate ? new JsonPrimitive(value.toString()) : Store.GSON.toJsonTree(value);
        wheres.add(new Object[]{op, key, v});
        return this;
    }

    private boolean matches(JsonObject row) {
        for (Object[] w : wheres) {
            JsonElement a = row.get((String) w[1]);
            JsonElement b = (JsonElement) w[2];
            int c = Store.compare(a, b);
            boolean present = a != null && !a.isJsonNull();
            switch ((String) w[0]) {
                case "=": if (c != 0) return false; break;
                case "!=": if (c == 0) return false; break;
                case ">=": if (!present || c < 0) return false; break;
                case "<=": if (!present || c > 0) return false; break;
                default: if (!present || !Store.text(a).contains(Store.text(b))) return false; break;
            }
        }
        if (ors == null) return true;
        for (BmobQuery<T> q : ors) if (q.matches(row)) return true;
        return false;
    }

    /** Matching rows, ordered (comma list of keys, '-' descending), then skip and limit. */
    private List<JsonObject> select(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) if (matches(row)) out.add(row);
        if (order != null) {
            final String[] keys = order.split(",");
            // Stable sort: rows equal on every key keep their order, newest first when the first key descends.
            if (keys[0].trim().startsWith("-")) Collections.reverse(out);
            Collections.sort(out, (x, y) -> {
                for (String k : keys) {
                    k = k.trim();
                    boolean desc = k.startsWith("-");
                    if (desc) k = k.substring(1);
                    int c = Store.compare(x.get(k), y.get(k));
                    if (c != 0) return desc ? -c : c;
                }
                return 0;
            });
        }
        int from = Math.min(skip, out.size());
        int to = limit < 0 ? out.size() : Math.min(out.size(), from + limit);
        return new ArrayList<>(out.subList(from, to));
    }

    private static String sumKey(String column) {
        return "_sum" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
    }
}
