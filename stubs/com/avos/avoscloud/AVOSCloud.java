// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves. Its "cloud" is a
// local folder named by the system property avoscloud.store: one JSON array per class.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AVOSCloud {
    /** Names the store folder; read at each call. */
    public static final String STORE_PROPERTY = "avoscloud.store";

    /** The keys only name the remote app, and the store folder is the whole cloud here. */
    public static void initialize(Context context, String appId, String appKey) {
    }

    public static void useAVCloudCN() {
    }

    /** The store folder; unset or missing fails like an unreachable network. */
    static File store() throws AVException {
        String path = System.getProperty(STORE_PROPERTY);
        if (path == null || !new File(path).isDirectory()) {
            throw new AVException("cloud store not reachable: " + path);
        }
        return new File(path);
    }

    /** The objects of one class; a missing class file fails unless missingIsEmpty. */
    static synchronized JSONArray load(String className, boolean missingIsEmpty) throws AVException {
        File file = new File(store(), className + ".json");
        if (!file.isFile() && missingIsEmpty) {
            return new JSONArray();
        }
        try {
            JSONArray rows = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return rows == null ? new JSONArray() : rows;
        } catch (Exception e) {
            throw new AVException("cannot read class " + className + ": " + e);
        }
    }

    static synchronized void save(String className, JSONArray rows) throws AVException {
        File file = new File(store(), className + ".json");
        try {
            Files.write(file.toPath(), JSON.toJSONString(rows, SerializerFeature.PrettyFormat)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AVException("cannot write class " + className + ": " + e);
        }
    }

    /** Runs SDK work off the main thread, as the network calls of the SDK do. */
    static void inBackground(Runnable work) {
        Thread thread = new Thread(work, "avoscloud");
        thread.setDaemon(true);
        thread.start();
    }

    /** Callbacks reach the app on the main thread. */
    static void onMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
