/*
 * Drives the guide and the home screen through Robolectric. The hand-off between them is checked
 * through the intent the guide starts, which the shadow records instead of launching. The home
 * screen is then built from that same intent. Ids are checked with isShown, so each view and all
 * its parents must be visible.
 */
package com.elriren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elriren.client.guide.GuideActivity;
import com.elriren.client.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts at the guide; finishing it opens the home menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Follows the skip button from the guide to the home screen, after checking that App.self and
     * its sonar parameters exist once the guide is up.
     */
    @Test
    public void skipOpensHomeWithItsFourEntries() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNotNull(App.self);
        assertNotNull(App.self.mSimParam);
        // Skip must finish the guide and record a start of MainActivity.
        guide.findViewById(R.id.skip).performClick();
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the recorded intent, so any extras the guide put there reach the home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.work_mode, R.id.show_mode, R.id.menu_fish_circle_rl, R.id.lunguage_choose}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }

    @Test
    public void doneShowsOnlyOnTheLastSlide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View done = guide.findViewById(R.id.done);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // The pager opens on the first slide, where done is hidden.
        assertEquals(View.GONE, done.getVisibility());
        // The last slide's index is the count minus one, for example 3 for four slides; visibility
        // is checked right after, so it must change within setCurrentItem.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, done.getVisibility());
        // Done leads to the same home screen as skip.
        done.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
