package com.cyveren.grandvpn.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The checks that the add screen and the connect button rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void ipNeedsFourPartsUpTo255() {
        // Both ends of the per-part range 0..255 pass.
        assertTrue(AppInfo.isValidIp("0.0.0.0"));
        assertTrue(AppInfo.isValidIp("255.255.255.255"));
        // 256 is one past the top of the range.
        assertFalse(AppInfo.isValidIp("256.1.1.1"));
        assertFalse(AppInfo.isValidIp("1.1.1"));
        assertFalse(AppInfo.isValidIp("1.1.1.1.1"));
        assertFalse(AppInfo.isValidIp("a.b.c.d"));
        assertFalse(AppInfo.isValidIp(""));
    }

    @Test
    public void ssUrlNeedsSpokenMethodPasswordIpAndPort() {
        // The password p@ss:w0rd holds both '@' and ':', yet the URL passes, so it is not split at
        // the first '@'.
        assertTrue(AppInfo.isValidSsUrl("ss://aes-256-cfb:p@ss:w0rd@127.0.0.1:8388"));
        // The method must be one the app knows.
        assertFalse(AppInfo.isValidSsUrl("ss://no-such-method:pw@127.0.0.1:8388"));
        assertFalse(AppInfo.isValidSsUrl("ss://aes-256-cfb:@127.0.0.1:8388"));
        // The host must be an IPv4 literal, not a name.
        assertFalse(AppInfo.isValidSsUrl("ss://aes-256-cfb:pw@example:8388"));
        // 0 and 65536 sit just outside the port range 1..65535.
        assertFalse(AppInfo.isValidSsUrl("ss://aes-256-cfb:pw@127.0.0.1:0"));
        assertFalse(AppInfo.isValidSsUrl("ss://aes-256-cfb:pw@127.0.0.1:65536"));
        assertFalse(AppInfo.isValidSsUrl("ss://aes-256-cfb:null@null:null"));
    }

    @Test
    public void parseDateGivesNullForMissingOrBadText() throws Exception {
        assertNull(AppInfo.parseDate(null));
        assertNull(AppInfo.parseDate(""));
        assertNull(AppInfo.parseDate("yesterday"));
        // The expected Date comes from the same pattern in the default time zone, so the result is
        // read as local time.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 08:05:09"),
                AppInfo.parseDate("2026-12-01 08:05:09"));
    }
}
