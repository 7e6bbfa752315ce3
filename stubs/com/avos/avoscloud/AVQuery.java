// Stand-in for the LeanCloud SDK's query (see AVOSCloud): filters, order and limit computed over
// the class file in the store.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Evaluates the query locally over the store folder's JSON file for the class, not on the
 * LeanCloud server. It keeps only equality and greater-than filters, a single descending key and a
 * limit. A missing class file fails with AVException.
 */
public class AVQuery<T extends AVObject> {
    private final String className;
    private final List<Object[]> conditions = new ArrayList<>();
    private String descendingKey;
    private int limit = -1;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "=", value});
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, ">", value});
        return this;
    }

    public List<T> find() throws AVException {
        return find(limit);
    }

    /** The matches in order, at most max of them when max is not negative. */
    @SuppressWarnings("unchecked")
    private List<T> find(int max) throws AVException {
        List<JSONObject> rows = matching();
        if (descendingKey != null) {
            rows.sort((a, b) -> {
                Object x = a.get(descendingKey), y = b.get(descendingKey);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                Integer c = compare(y, x);
                return c == null ? 0 : c;
            });
        }
        List<T> result = new ArrayList<>();
        for (JSONObject row : rows) {
            if (max >= 0 && result.size() >= max) {
                break;
            }
            result.add((T) new AVObject(className, row));
        }
        return result;
    }

    public int count() throws AVException {
        return matching().size();
    }

    /** The first match, or null when nothing matches. */
    public T getFirst() throws AVException {
        List<T> found = find(1);
        return found.isEmpty() ? null : found.get(0);
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        AVOSCloud.inBackground(() -> {
            T first = null;
            AVException error = null;
            try {
                first = getFirst();
            } catch (AVException e) {
                error = e;
            }
            final T object = first;
            final AVException e = error;
            AVOSCloud.onMain(() -> callback.done(object, e));
        });
    }

    private List<JSONObject> matching() throws AVException {
        JSONArray rows = AVOSCloud.load(className, false);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean keep = true;
            for (Object[] condition : conditions) {
                Integer c = compare(row.get((String) condition[0]), condition[2]);
                keep &= c != null && ("=".equals(condition[1]) ? c == 0 : c > 0);
            }
            if (keep) {
                result.add(row);
            }
        }
        return result;
    }

    /** Stored value against another: dates as dates, numbers as numbers, else as text; null if not comparable. */
    private static Integer compare(Object stored, Object other) {
        if (stored == null || other == null) {
            return null;
        }
        if (other instanceof Date) {
            Date date = AVObject.parseDate(stored);
            return date == null ? null : date.compareTo((Date) other);
        }
        if (other instanceof Number) {
            return stored instanceof Number
                    ? Double.compare(((Number) stored).doubleValue(), ((Number) other).doubleValue()) : null;
        }
        return stored.toString().compareTo(other.toString());
    }
}
