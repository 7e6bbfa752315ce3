/*
 * Drives the point list with raw touch events. A left drag opens a row's menu and a second tap
 * picks delete or edit, while a plain tap makes a point the default. setUp stores one system point
 * and one user point, starts the list, and waits until both rows are laid out, because the touches
 * use each row's position. Changes to the repository and the list are awaited through waitFor,
 * which polls them.
 */
package com.cyveren.grandvpn.ui;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.TestSupport;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;
import com.cyveren.grandvpn.util.AppInjector;
import com.cyveren.grandvpn.util.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// JOBS.md 5: the point list, by touch. Row 0 is a system point, row 1 the user's own.
@RunWith(RobolectricTestRunner.class)
public class PointListJobTest {
    private PointSource repo;
    private ListPointActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        repo = AppInjector.providePointRepository(RuntimeEnvironment.getApplication());
        save("Japan", true);
        save("Mine", false);
        activity = Robolectric.buildActivity(ListPointActivity.class).setup().get();
        list = activity.findViewById(R.id.list_points);
        waitFor(() -> list.getChildCount() == 2);
    }

    /**
     * System points are also saved as default, so Japan starts as the default and Mine does not.
     */
    private void save(String name, boolean system) {
        PointBean p = new PointBean();
        p.setName(name);
        p.setSystem(system);
        p.setDefault(system);
        repo.save(p).toBlocking().single();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 20 ms real sleep plus 20 ms of main-looper time, about two
        // seconds of each. The sleep lets work on other threads finish, and the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs the window's layout passes too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private void touch(int action, float x, int row) {
        View v = list.getChildAt(row);
        // Every event gets down and event time 0 and lands at x and the row's vertical middle; for
        // example, top 100 and height 60 give y = 130.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, v.getTop() + v.getHeight() / 2f, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        // 200 ms of looper time after each event lets delayed main-thread handling run before the
        // next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // Drags the row left to open its menu, then taps item 0 (delete) or 1 (edit).
    private void swipeAndTap(int row, int item) {
        // The drag starts 20 px inside the right edge and moves to 320 px inside it, 300 px
        // leftward in two steps, then releases there.
        int w = list.getWidth();
        touch(ACTION_DOWN, w - 20, row);
        touch(ACTION_MOVE, w - 120, row);
        touch(ACTION_MOVE, w - 320, row);
        touch(ACTION_UP, w - 320, row);
        // Menu items are taken as 90 dp wide and laid out from the right edge, and the tap hits
        // the middle of one. With 90 dp at 90 px and w = 480, item 0 gives 480 - 135 = 345 and
        // item 1 gives 480 - 45 = 435.
        float x = w - (1.5f - item) * DisplayUtils.dpToPx(activity, 90);
        touch(ACTION_DOWN, x, row);
        touch(ACTION_UP, x, row);
    }

    private int stored() {
        return repo.getAll().toBlocking().first().size();
    }

    @Test
    public void deleteRemovesUserPoint() throws Exception {
        swipeAndTap(1, 0);
        // The list shrinking to one row is awaited before the repository is counted, and the point
        // left must be the system one.
        waitFor(() -> list.getCount() == 1);
        assertEquals(1, stored());
        assertTrue(repo.getAll().toBlocking().first().get(0).isSystem());
    }

    @Test
    public void editOpensAddPointWithThatPoint() {
        swipeAndTap(1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPointActivity.class.getName(), next.getComponent().getClassName());
        // The point to edit travels as the parcelable extra "point", the same extra
        // AddPointActivity is given when editing.
        assertEquals("Mine", next.<PointBean>getParcelableExtra("point").getName());
    }

    @Test
    public void systemPointOnlyToasts() throws Exception {
        swipeAndTap(0, 0);
        assertEquals(activity.getString(R.string.unable_modify_system_point), ShadowToast.getTextOfLatestToast());
        // A fixed 200 ms pause replaces waitFor because the expected state is no change; the count
        // must then still be 2.
        Thread.sleep(200);
        assertEquals(2, stored());
    }

    @Test
    public void tapMakesPointDefault() throws Exception {
        // A down and up at x = 100 with no movement between is a tap, not a drag, and should make
        // row 1's point the default in the repository.
        touch(ACTION_DOWN, 100, 1);
        touch(ACTION_UP, 100, 1);
        waitFor(() -> "Mine".equals(repo.getDefault().toBlocking().first().getName()));
    }
}
