/*
 * Drives the add-point screen through its field checks, the method picker and saving, then reads
 * the point repository to see what was stored. setUp resets shared singletons first, so each test
 * gets a fresh repository, obtained the way the app obtains it. The activity's finishing after a
 * save is awaited with idleUntil rather than asserted at once, and only then is the repository
 * read.
 */
package com.cyveren.grandvpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.TestSupport;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointRepository;
import com.cyveren.grandvpn.core.ShadowsocksCipher;
import com.cyveren.grandvpn.util.AppInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JOBS.md 6 and 7: adding and editing a point, and picking its encryption method.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPointJobTest {
    private PointRepository points;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        points = AppInjector.providePointRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets an EditText's text by view id; the cast fails if the id belongs to another widget type.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void checksEachFieldThenSavesTheNewPoint() throws Exception {
        final AddPointActivity activity = Robolectric.buildActivity(AddPointActivity.class).setup().get();
        type(activity, R.id.point_name, "Home");
        // The checks run in a fixed order. The bad IP, with 300 as its first octet, is refused
        // while port, password and method are still empty; then comes the missing password, then
        // the missing method. Each click shows only the toast for the first failing field: the
        // IP-format, enter-password and choose-method messages.
        type(activity, R.id.point_ip, "300.1.1.1");
        activity.findViewById(R.id.save).performClick();
        assertEquals("ip格式不正确", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.point_ip, "127.0.0.1");
        type(activity, R.id.point_port, "8388");
        activity.findViewById(R.id.save).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.point_password, "0123");
        activity.findViewById(R.id.save).performClick();
        assertEquals("请选择加密方式", ShadowToast.getTextOfLatestToast());

        // Tapping the method row starts ListEncryptMethodsActivity for a result. receiveResult
        // hands back the extra "method" as the picker would, so the save that follows passes every
        // check.
        activity.findViewById(R.id.ll_method).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListEncryptMethodsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("method", "aes-256-cfb"));
        activity.findViewById(R.id.save).performClick();

        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // get(0) is the new point because setUp left the repository empty.
        PointBean saved = points.getAll().toBlocking().first().get(0);
        assertEquals("Home", saved.getName());
        assertEquals("0123", saved.getPassword());
        assertEquals("aes-256-cfb", saved.getMethod());
    }

    @Test
    public void editUpdatesTheStoredPoint() throws Exception {
        // The helper's point carries method aes-256-cfb, which the form must show once the stored
        // bean arrives as the "point" extra.
        points.save(TestSupport.point("Home", "pw", false)).toBlocking().single();
        PointBean stored = points.getAll().toBlocking().first().get(0);
        final AddPointActivity activity = Robolectric.buildActivity(AddPointActivity.class,
                new Intent().putExtra("point", stored)).setup().get();
        assertEquals("aes-256-cfb", ((TextView) activity.findViewById(R.id.point_method)).getText().toString());
        type(activity, R.id.point_name, "Office");
        activity.findViewById(R.id.save).performClick();
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        // A single row after the save shows the edit replaced the stored point instead of adding a
        // second one.
        List<PointBean> all = points.getAll().toBlocking().first();
        assertEquals(1, all.size());
        assertEquals("Office", all.get(0).getName());
    }

    @Test
    public void pickerListsTheSpokenMethodsAndReturnsTheTappedOne() {
        ListEncryptMethodsActivity activity = Robolectric.buildActivity(ListEncryptMethodsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_methods);
        // The list has one row per entry of ShadowsocksCipher.METHODS. Clicking the last row
        // checks that the position maps to the array index at the far end.
        assertEquals(ShadowsocksCipher.METHODS.length, list.getAdapter().getCount());
        int last = ShadowsocksCipher.METHODS.length - 1;
        list.performItemClick(null, last, last);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ShadowsocksCipher.METHODS[last], shadowOf(activity).getResultIntent().getStringExtra("method"));
    }
}
