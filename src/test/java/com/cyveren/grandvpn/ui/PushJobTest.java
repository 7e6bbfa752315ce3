package com.cyveren.grandvpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.cyveren.grandvpn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * JOBS.md 11: the broadcast of the push service becomes a notification that opens the right screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Notification last;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Hands the receiver a push of this type, and returns the intent of the notification posted last. */
    private Intent push(int type) {
        String info = new JSONObject().fluentPut("title_en", "Hello").fluentPut("content_en", "World").toJSONString();
        String data = new JSONObject().fluentPut("type", type).fluentPut("messageId", "m1").fluentPut("info", info).toJSONString();
        new LeanCloudPussMessageReceiver().onReceive(context, new Intent("com.cyveren.grandvpn.action.PUSH")
                .putExtra("com.avos.avoscloud.Data", data));
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        last = posted.isEmpty() ? null : posted.get(posted.size() - 1);
        return last == null ? null : shadowOf(last.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePushOpensTheMessage() {
        Intent open = push(2001);
        assertEquals("Hello", shadowOf(last).getContentTitle().toString());
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("messageId"));
    }

    @Test
    public void updatePushOpensUpdateAndOtherTypesPostNothing() {
        assertNull(push(2003));
        assertEquals(UpdateActivity.class.getName(), push(2002).getComponent().getClassName());
    }
}
