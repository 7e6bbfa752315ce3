// Stand-in for the LeanCloud SDK's install record (see AVOSCloud): kept in the store's
// _Installation.json, under an id made on the first save and kept from then on.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class AVInstallation {
    private static final String CLASS_NAME = "_Installation";
    private static final AVInstallation CURRENT = new AVInstallation();

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    /** The kept id, or null before the first save or when the store is unreachable. */
    public String getInstallationId() {
        try {
            JSONArray rows = AVOSCloud.load(CLASS_NAME, true);
            return rows.isEmpty() ? null : rows.getJSONObject(0).getString("installationId");
        } catch (AVException e) {
            return null;
        }
    }

    public void saveInBackground(final SaveCallback callback) {
        AVOSCloud.inBackground(() -> {
            AVException error = null;
            try {
                save();
            } catch (AVException e) {
                error = e;
            }
            final AVException e = error;
            AVOSCloud.onMain(() -> callback.done(e));
        });
    }

    private void save() throws AVException {
        synchronized (AVOSCloud.class) {
            JSONArray rows = AVOSCloud.load(CLASS_NAME, true);
            String now = new SimpleDateFormat(AVObject.DATE_FORMAT).format(new Date());
            if (rows.isEmpty()) {
                String id = UUID.randomUUID().toString();
                JSONObject row = new JSONObject();
                row.put("objectId", id.replace("-", "").substring(0, 24));
                row.put("installationId", id);
                row.put("deviceType", "android");
                row.put("createdAt", now);
                rows.add(row);
            }
            rows.getJSONObject(0).put("updatedAt", now);
            AVOSCloud.save(CLASS_NAME, rows);
        }
    }
}
