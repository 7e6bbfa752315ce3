/*
 * Drives the update flow through Robolectric against a Version row whose code is 2. The first test
 * launches StartActivity and waits for it to start another activity. It then builds UpdateActivity
 * from that intent and checks the versions and text shown, and that Ignore saves the code and
 * moves on to MainActivity. The second test opens UpdateActivity directly with u.apk holding plain
 * text. A tap on download must end in a failure toast and a full progress bar, with the button
 * reset and no .apk file left behind.
 */
package com.cyveren.grandvpn.ui;

import static com.cyveren.grandvpn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;

import com.cyveren.grandvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * JOBS.md 10: a newer Version opens the update screen, which downloads its file or ignores it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest extends CloudStore {
    /**
     * Keys and strings are unquoted or single-quoted, which fastjson accepts. The file path u.apk
     * is the one the second test seeds, and code 2 is the value Ignore must save.
     */
    private static final String VERSION_2 = "[{objectId:'v2',createdAt:'2026-12-01 09:00:00',name:'2.0',code:2,"
            + "isUpdateServer:1,des_en:'Faster.',des_zh:'更快。',file:{name:'u.apk',path:'u.apk'}}]";

    @Test
    public void launchOpensNewerVersionAndIgnoreIsSaved() throws Exception {
        put("Version.json", VERSION_2);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The lookup answers asynchronously, so the test idles until an activity is started
        // instead of checking at once.
        assertTrue(idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null));
        // UpdateActivity is built from the started intent, so it gets whatever StartActivity put
        // there.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("1.0", text(update, R.id.current_version));
        assertEquals("2.0", text(update, R.id.latest_version));
        assertEquals("Faster.", text(update, R.id.update_content));
        assertEquals(update.getString(R.string.download), text(update, R.id.update));

        update.findViewById(R.id.ignore).performClick();
        // getInt falls back to 0 here, so a 0 would mean nothing was saved.
        assertEquals(2, update.getSharedPreferences("settings", 0).getInt("ignored_version", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedFileNotSignedLikeTheAppIsDeleted() throws Exception {
        put("Version.json", VERSION_2);
        put("u.apk", "not a package");
        // No intent is given, so the activity has to fetch the version itself, which the wait
        // below proves.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertTrue(idleUntil(() -> "2.0".equals(text(update, R.id.latest_version))));

        update.findViewById(R.id.update).performClick();
        String failed = update.getString(R.string.download_failed);
        assertTrue(idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // The 13 bytes of "not a package" arrive in one 8192-byte chunk, so the stub reports
        // 13*100/13 = 100. The whole file was read before it was rejected.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertEquals(update.getString(R.string.download), text(update, R.id.update));
        // Any .apk file in external storage fails the test, so the rejected download must not be
        // kept.
        assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith(".apk")).length);
    }
}
