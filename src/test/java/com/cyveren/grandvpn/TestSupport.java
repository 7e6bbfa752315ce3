package com.cyveren.grandvpn;

import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.MessageRepository;
import com.cyveren.grandvpn.bean.source.PointRepository;
import com.cyveren.grandvpn.bean.source.VersionRepository;
import com.cyveren.grandvpn.bean.source.local.PointLocalSource;
import com.cyveren.grandvpn.bean.source.local.VersionLocalSource;
import com.cyveren.grandvpn.bean.source.remote.MessageRemoteSource;
import com.cyveren.grandvpn.bean.source.remote.PointRemoteSource;
import com.cyveren.grandvpn.bean.source.remote.VersionRemoteSource;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's sources are singletons that keep the first context; each Robolectric test gets a new
 * application, so tests drop them first.
 */
public class TestSupport {
    public static void resetSingletons() throws Exception {
        Class<?>[] holders = {PointRepository.class, PointLocalSource.class, PointRemoteSource.class,
                VersionRepository.class, VersionLocalSource.class, VersionRemoteSource.class,
                MessageRepository.class, MessageRemoteSource.class};
        for (Class<?> holder : holders) {
            Field field = holder.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * A point that passes the app's checks: 127.0.0.1:8388 with aes-256-cfb.
     */
    public static PointBean point(String name, String password, boolean system) {
        PointBean point = new PointBean();
        point.setName(name);
        point.setIp("127.0.0.1");
        point.setPort("8388");
        point.setPassword(password);
        point.setMethod("aes-256-cfb");
        point.setSystem(system);
        return point;
    }

    /**
     * Rx work runs on io threads and answers on the main looper: idles it until the condition
     * holds, for at most five seconds.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
