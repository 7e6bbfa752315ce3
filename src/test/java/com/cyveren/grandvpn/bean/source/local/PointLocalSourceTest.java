/*
 * Runs the local point store against this run's Robolectric application. A saved point reads back
 * with its text fields, its flag and a positive id. A set of points with no default makes the
 * first system point the default. Deleting the system points leaves the user's own.
 */
package com.cyveren.grandvpn.bean.source.local;

import com.cyveren.grandvpn.TestSupport;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.util.schedulers.SchedulerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static com.cyveren.grandvpn.TestSupport.point;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PointLocalSourceTest {
    private PointLocalSource source;

    @Before
    public void setUp() throws Exception {
        // Drops the singletons first, so getInstance builds a source over this run's application
        // instead of reusing one from an earlier test.
        TestSupport.resetSingletons();
        source = PointLocalSource.getInstance(RuntimeEnvironment.getApplication(), new SchedulerProvider());
    }

    @Test
    public void pointsRoundTripWithTheirTextAndFlags() {
        source.save(point("Mine", "0123", false)).toBlocking().single();
        // first() takes the list as currently stored without waiting for the stream to end.
        PointBean read = source.getAll().toBlocking().first().get(0);
        assertEquals("Mine", read.getName());
        assertEquals("0123", read.getPassword());
        assertEquals("8388", read.getPort());
        assertEquals(false, read.isSystem());
        assertTrue(Integer.parseInt(read.get_id()) > 0);
    }

    @Test
    public void defaultFallsBackToFirstSystemPointAndSyncKeepsUserPoints() {
        // None of these points is marked default, so getDefault has to choose one.
        source.saveAll(Arrays.asList(point("Mine", "a", false), point("Japan", "b", true), point("USA", "c", true)));
        assertEquals("Japan", source.getDefault().toBlocking().single().getName());
        // the promotion is stored: it stays the default once it is one
        assertEquals("Japan", source.getDefault().toBlocking().single().getName());

        // Afterwards only the points with the system flag set should be gone.
        source.deleteSystem();
        List<PointBean> left = source.getAll().toBlocking().first();
        assertEquals(1, left.size());
        assertEquals("Mine", left.get(0).getName());
    }
}
