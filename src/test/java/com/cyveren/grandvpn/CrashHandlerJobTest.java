/*
 * Checks the process-wide default uncaught exception handler. It must be the application object,
 * it must end the process with status 0, and it must log the exception's message under the tag
 * VPN.
 */
package com.cyveren.grandvpn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * JOBS.md 13: the application handles uncaught exceptions by logging them and ending the process.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobTest {

    @Test
    @SuppressWarnings("removal")
    public void logsTheExceptionAndEndsTheProcess() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application object of this run must be the installed handler itself.
        assertSame(RuntimeEnvironment.getApplication(), handler);
        SecurityManager previous = System.getSecurityManager();
        // Stops System.exit from ending the test run, and tells the status it was called with.
        System.setSecurityManager(new SecurityManager() {
            // Empty, so every other permission check passes and the previous manager can be put
            // back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // Reached only if the handler returns without calling System.exit.
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so the exit-blocking manager never outlives this test.
            System.setSecurityManager(previous);
        }
        // Checked after the exit attempt, so the message must already be logged before the process
        // is ended.
        assertEquals("boom", ShadowLog.getLogsForTag("VPN").get(0).msg);
    }
}
