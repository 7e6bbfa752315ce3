// Stand-in for the LeanCloud SDK's file (see AVOSCloud): a file in the store folder.
package com.avos.avoscloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AVFile {
    private static final long ROUND_TRIP_MS = 100;

    private final String name;
    private final String path;

    AVFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /** Reads the file off the main thread; progress (0..100) and the bytes arrive on the main thread. */
    public void getDataInBackground(final GetDataCallback callback, final ProgressCallback progress) {
        AVOSCloud.inBackground(() -> {
            try {
                // The first bytes come after a round trip, as over the network.
                Thread.sleep(ROUND_TRIP_MS);
                File file = new File(AVOSCloud.store(), String.valueOf(path));
                long size = file.length();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = new FileInputStream(file)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                        final int percent = (int) Math.min(100, out.size() * 100L / Math.max(1, size));
                        AVOSCloud.onMain(() -> progress.done(percent));
                    }
                }
                final byte[] bytes = out.toByteArray();
                AVOSCloud.onMain(() -> callback.done(bytes, null));
            } catch (Exception e) {
                final AVException error = e instanceof AVException ? (AVException) e
                        : new AVException("cannot read file " + name + ": " + e);
                AVOSCloud.onMain(() -> callback.done(null, error));
            }
        });
    }
}
