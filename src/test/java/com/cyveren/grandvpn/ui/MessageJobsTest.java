/*
 * Exercises the message list and single-message screens against a cloud store of eleven messages
 * written before each test. The list should show the ten newest, newest first, record a last-read
 * date, and open a message from a row. A message screen given only a messageId loads that message
 * itself. A missing store leads to the reload button, and an unknown id to the load-failure toast.
 */
package com.cyveren.grandvpn.ui;

import static com.cyveren.grandvpn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * JOBS.md 8 and 9: the message list and one message, read from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends CloudStore {
    /** Eleven messages, oldest first: m1 on December 1st up to m11, the newest. */
    @Before
    public void putMessages() throws Exception {
        // Each row uses single-quoted JSON with bare keys, like LaunchJobTest's files. The prefix
        // puts a comma before every row but the first, and %02d pads the day, so i = 3 gives row
        // m3 with T3, C3 and a createdAt on day 03.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 11; i++) {
            rows.append(String.format("%s{objectId:'m%d',createdAt:'2026-12-%02d 10:00:00',title_en:'T%d',content_en:'C%d'}",
                    i > 1 ? "," : "", i, i, i, i));
        }
        put("Message.json", rows + "]");
    }

    @Test
    public void listShowsTenNewestAndOpensOne() throws Exception {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_messages);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // Ten rows out of eleven messages, with row 0 holding T11, means the list keeps the ten
        // newest, newest first, and leaves out m1.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("T11", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Loading the list also records a last-read date.
        assertNotNull(PreferenceHelper.getLastMessageDate(activity));

        // Clicking row 0 starts the message screen. That intent then builds MessageActivity, which
        // shows C11 right after setup.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals("C11", text(message, R.id.message_content));
    }

    @Test
    public void failureShowsReloadThatLoadsAgain() throws Exception {
        // Without the store path the load fails, showing the reload button and hiding the list.
        System.clearProperty("avoscloud.store");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        View reload = activity.findViewById(R.id.reload);
        ListView list = activity.findViewById(R.id.list_messages);
        assertTrue(idleUntil(() -> reload.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());

        // Restoring the path before the click lets the retry succeed, and the reload button is
        // hidden again.
        System.setProperty("avoscloud.store", folder.getRoot().getPath());
        reload.performClick();
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void pushedIdLoadsMessageAndBackOpensList() throws Exception {
        Intent intent = new Intent().putExtra("messageId", "m3");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // Only messageId is given, so the content has to be fetched; the test polls until C3
        // appears.
        assertTrue(idleUntil(() -> "C3".equals(text(message, R.id.message_content))));

        // Back from a pushed message opens the list and finishes this screen.
        message.findViewById(R.id.back).performClick();
        assertEquals(MessageListActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());
    }

    @Test
    public void unknownIdShowsLoadFailure() throws Exception {
        Intent intent = new Intent().putExtra("messageId", "gone");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(message.getString(R.string.message_load_failure), ShadowToast.getTextOfLatestToast());
        // The latest dialog the screen showed must no longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
