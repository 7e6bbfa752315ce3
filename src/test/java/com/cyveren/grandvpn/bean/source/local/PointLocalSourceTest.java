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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PointLocalSourceTest {
    private PointLocalSource source;

    static PointBean point(String name, String password, boolean system) {
        PointBean point = new PointBean();
        point.setName(name);
        point.setIp("127.0.0.1");
        point.setPort("8388");
        point.setPassword(password);
        point.setMethod("aes-256-cfb");
        point.setSystem(system);
        return point;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        source = PointLocalSource.getInstance(RuntimeEnvironment.getApplication(), new SchedulerProvider());
    }

    @Test
    public void pointsRoundTripWithTheirTextAndFlags() {
        source.save(point("Mine", "0123", false)).toBlocking().single();
        PointBean read = source.getAll().toBlocking().first().get(0);
        assertEquals("Mine", read.getName());
        assertEquals("0123", read.getPassword());
        assertEquals("8388", read.getPort());
        assertEquals(false, read.isSystem());
        assertTrue(Integer.parseInt(read.get_id()) > 0);
    }

    @Test
    public void defaultFallsBackToFirstSystemPointAndSyncKeepsUserPoints() {
        source.saveAll(Arrays.asList(point("Mine", "a", false), point("Japan", "b", true), point("USA", "c", true)));
        assertEquals("Japan", source.getDefault().toBlocking().single().getName());
        // the promotion is stored: it stays the default once it is one
        assertEquals("Japan", source.getDefault().toBlocking().single().getName());

        source.deleteSystem();
        List<PointBean> left = source.getAll().toBlocking().first();
        assertEquals(1, left.size());
        assertEquals("Mine", left.get(0).getName());
    }
}
