/*
 * Checks the main screen's default-point row and message icon against a cloud store holding one
 * message and a repository holding one default point. JUnit runs CloudStore's @Before first, so
 * singletons are reset and the store folder is set before setUp writes Message.json and saves
 * Japan. The screen fills in asynchronously, so each expected state is polled with idleUntil.
 */
package com.cyveren.grandvpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.TestSupport;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointRepository;
import com.cyveren.grandvpn.util.AppInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JOBS.md 2: the main screen shows the default point and the unread mark, and opens the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest extends CloudStore {
    private PointRepository points;

    @Before
    public void setUp() throws Exception {
        // One message with an English title and content. The first test stores no last-read date,
        // so it shows as unread; the second test marks it read.
        put("Message.json", "[{\"objectId\":\"m1\",\"createdAt\":\"2026-12-01 10:00:00\","
                + "\"title_en\":\"Hi\",\"content_en\":\"Hello\"}]");
        points = AppInjector.providePointRepository(RuntimeEnvironment.getApplication());
        PointBean japan = new PointBean();
        japan.setName("Japan");
        japan.setDefault(true);
        points.save(japan).toBlocking().single();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons compare as
     * R.drawable ids.
     */
    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsDefaultPointAndUnreadMarkAndOpensLists() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.default_point_name);
        assertTrue(TestSupport.idleUntil(() -> "Japan".contentEquals(name.getText())
                && activity.findViewById(R.id.hint_message).getVisibility() == View.VISIBLE));
        // Japan gets its own flag drawable, and the green message icon goes with the visible
        // unread hint.
        assertEquals(R.drawable.bicon_japan, imageOf(activity.findViewById(R.id.default_point_icon)));
        assertEquals(R.drawable.ic_message_green_400_24dp, imageOf(activity.findViewById(R.id.message)));

        activity.findViewById(R.id.action_right).performClick();
        Intent pointList = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListPointActivity.class.getName(), pointList.getComponent().getClassName());
        activity.findViewById(R.id.message).performClick();
        assertEquals(MessageListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back from the point list with another default: the main screen shows it
        PointBean usa = new PointBean();
        usa.setName("USA");
        points.save(usa).toBlocking().single();
        // get(1) is taken to be USA, the second point saved. It is made default before the result
        // arrives, so the refresh picks it up.
        points.setDefault(points.getAll().toBlocking().first().get(1)).toBlocking().single();
        // The result is RESULT_CANCELED with no data, so the refresh comes from returning to the
        // screen, not from anything in the result.
        shadowOf(activity).receiveResult(pointList, Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.idleUntil(() -> "USA".contentEquals(name.getText())));
        // USA shows the plain bicon drawable in this test.
        assertEquals(R.drawable.bicon, imageOf(activity.findViewById(R.id.default_point_icon)));
    }

    @Test
    public void noUnreadMarkWhenTheMessagesAreRead() throws Exception {
        // Storing the message's own createdAt as the last-read date makes it count as read, so a
        // date equal to the newest message's is not unread.
        com.cyveren.grandvpn.util.PreferenceHelper.setLastMessageDate(RuntimeEnvironment.getApplication(), "2026-12-01 10:00:00");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> imageOf(activity.findViewById(R.id.message)) == R.drawable.ic_message_grey_700_24dp));
        assertEquals(View.GONE, activity.findViewById(R.id.hint_message).getVisibility());
    }
}
