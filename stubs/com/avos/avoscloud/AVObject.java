// Stand-in for the LeanCloud SDK's object (see AVOSCloud): one row of a class file in the store.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AVObject {
    /** Text form of dates in the store (createdAt and any date field), local time. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final String className;
    private final JSONObject data;

    AVObject(String className, JSONObject data) {
        this.className = className;
        this.data = data;
    }

    public String getString(String key) {
        return data.getString(key);
    }

    /** 0 when the field is missing, as in the SDK. */
    public int getInt(String key) {
        Integer value = data.getInteger(key);
        return value == null ? 0 : value;
    }

    public Date getDate(String key) {
        return parseDate(data.get(key));
    }

    /** The file a field points at ({"name", "path" in the store}), or null. */
    public AVFile getAVFile(String key) {
        JSONObject file = data.getJSONObject(key);
        return file == null ? null : new AVFile(file.getString("name"), file.getString("path"));
    }

    public JSONObject toJSONObject() {
        return (JSONObject) data.clone();
    }

    /** Text that parseAVObject reads back. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("className", className);
        json.put("serverData", data);
        return json.toJSONString();
    }

    public static AVObject parseAVObject(String text) throws Exception {
        JSONObject json = JSON.parseObject(text);
        if (json == null || json.getString("className") == null || json.getJSONObject("serverData") == null) {
            throw new AVException("not an AVObject: " + text);
        }
        return new AVObject(json.getString("className"), json.getJSONObject("serverData"));
    }

    /** A stored date text as a Date, or null. */
    static Date parseDate(Object value) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            return format.parse(value.toString());
        } catch (ParseException e) {
            return null;
        }
    }
}
