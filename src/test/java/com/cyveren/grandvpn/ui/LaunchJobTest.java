/*
 * Runs the launch screen against a file-backed cloud store, writing the Version and Server class
 * files before the activity starts. The first launch should store server version 3, copy both
 * servers into the point table, save an installation and open the main screen. A second launch
 * with the same version should reach the main screen with Server.json gone. Clearing the store
 * property makes the cloud calls fail and leaves only the network-error toast.
 */
package com.cyveren.grandvpn.ui;

import static com.cyveren.grandvpn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;

import com.avos.avoscloud.AVInstallation;
import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.bean.source.local.MyDbHelper;
import com.cyveren.grandvpn.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * JOBS.md 1: the launch reads the newest Version, syncs the servers when needed, then opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest extends CloudStore {
    @Test
    public void newServerVersionSyncsPointsThenOpensMain() throws Exception {
        // isUpdateServer 3 is the value read back later from PreferenceHelper as the server
        // version.
        put("Version.json", "[{objectId:'v1',createdAt:'2026-12-01 09:00:00',name:'1.0',code:1,isUpdateServer:3}]");
        put("Server.json", "[{objectId:'s1',createdAt:'2026-12-01 09:00:00',region:'Japan',ip:'203.0.113.10',"
                + "port:'8388',password:'k7Vq2mTx9L'},{objectId:'s2',createdAt:'2026-12-01 09:00:00',"
                + "region:'USA',ip:'203.0.113.30',port:'8388',password:'h2Gy6sQb5W'}]");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Both conditions are polled together, so the asserts below see the installation file as
        // well as the started activity.
        assertTrue(idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null
                && new File(folder.getRoot(), "_Installation.json").exists()));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, PreferenceHelper.getServerVersion(start));
        assertEquals(2, DatabaseUtils.queryNumEntries(new MyDbHelper(start).getReadableDatabase(), "point"));
        assertNotNull(AVInstallation.getCurrentInstallation().getInstallationId());

        // The same server version again opens the main screen without reading the servers.
        new File(folder.getRoot(), "Server.json").delete();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableCloudEndsInNetworkError() throws Exception {
        // Removing the store path set in CloudStore's @Before leaves the cloud client nothing to
        // read. The launch reports that as a network error and opens no screen.
        System.clearProperty("avoscloud.store");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(start.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
