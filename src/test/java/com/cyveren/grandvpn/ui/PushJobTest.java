/*
 * Feeds push payloads straight to the push receiver and inspects the notifications it posts
 * through Robolectric's shadows. push clears all notifications first, keeps the newest one in
 * last, and returns the intent its content PendingIntent would start. It returns null when nothing
 * was posted.
 */
package com.cyveren.grandvpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.cyveren.grandvpn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * JOBS.md 11: the broadcast of the push service becomes a notification that opens the right screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Notification from the latest push call, or null if that call posted none; tests read its
     * title and intent.
     */
    private Notification last;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Hands the receiver a push of this type, and returns the intent of the notification it posts. */
    private Intent push(int type, String messageId) {
        // info is nested in data as a JSON string, not as an object, so the payload has two levels
        // of JSON to parse.
        String info = new JSONObject().fluentPut("title_en", "Hello").fluentPut("content_en", "World").toJSONString();
        String data = new JSONObject().fluentPut("type", type).fluentPut("messageId", messageId).fluentPut("info", info).toJSONString();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // onReceive is called directly with the push action and the data extra under
        // com.avos.avoscloud.Data, so no broadcast delivery is involved.
        new LeanCloudPussMessageReceiver().onReceive(context, new Intent("com.cyveren.grandvpn.action.PUSH")
                .putExtra("com.avos.avoscloud.Data", data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        last = posted.isEmpty() ? null : posted.get(posted.size() - 1);
        return last == null ? null : shadowOf(last.contentIntent).getSavedIntent();
    }

    @Test
    public void eachMessagePushOpensItsOwnMessage() {
        Intent open = push(2001, "m1");
        Notification first = last;
        assertEquals("Hello", shadowOf(last).getContentTitle().toString());
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("messageId"));
        // Advances the main looper clock by 1 ms so the two pushes are not handled at the same
        // clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("m2", push(2001, "m2").getStringExtra("messageId"));
        // The first notification still opens m1 after the second is posted, so the second push did
        // not overwrite the first one's pending intent.
        assertEquals("m1", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("messageId"));
    }

    @Test
    public void updatePushOpensUpdateAndOtherTypesPostNothing() {
        // Type 2003 posts no notification, while 2002 opens UpdateActivity and 2001, above, opens
        // MessageActivity.
        assertNull(push(2003, "m1"));
        assertEquals(UpdateActivity.class.getName(), push(2002, "m1").getComponent().getClassName());
    }
}
